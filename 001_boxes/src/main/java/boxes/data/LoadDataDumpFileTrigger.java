/*
 * Watches one file by checking its modification time every ten seconds on its own thread, and
 * calls reload on each registered listener when that time changes. init records the baseline,
 * starts the thread and registers the given listener. shutdown ends the loop.
 */
package boxes.data;

import java.io.File;
import java.util.Vector;
import java.util.logging.Logger;

public class LoadDataDumpFileTrigger extends Thread {
    private String fileName;
    private volatile boolean stopped = false;
    /**
     * Last seen modification time. Deleting the file also changes it, because lastModified then
     * gives 0.
     */
    private long last = 0;
    private JMbusMiniLiveBoxDump configuration = new JMbusMiniLiveBoxDump();
    private Vector<IDataDumpFileListener> listeners = new Vector<IDataDumpFileListener>();
    private static Logger logger = Logger.getLogger(JMbusMiniLiveBoxDump.class.getName());

    public boolean init(String file, JMbusMiniLiveBoxDump configuration) {
        logger.info("Starting trigger change data dump file");
        logger.info("Data dump file: " + file);

        this.fileName = file;

        File f = new File(file);

        last = f.lastModified();

        // Starting before the listener is added is harmless: the baseline is already set, so the
        // first check finds no change.
        start();

        addEventDataDumpFileListener(configuration);

        return true;
    }

    public void addEventDataDumpFileListener(IDataDumpFileListener listnr) {
        listeners.addElement(listnr);
    }

    private void fireEventDataDumpFileListener() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.elementAt(i).reload();
        }
    }

    public void run() {
        while (!stopped) {
            synchronized (this.fileName) {
                final File f = new File(this.fileName);
                long currentTime = f.lastModified();

                if (last != currentTime) {

                    last = currentTime;

                    fireEventDataDumpFileListener();

                }

                try {
                    // shutdown's interrupt cuts this sleep short; the loop then sees stopped and
                    // ends.
                    Thread.sleep(10000);
                } catch (final Exception e) {
                    // do nothing
                }
            }
        }
    }

    public void shutdown() {
        stopped = true;
        interrupt();
    }
}
