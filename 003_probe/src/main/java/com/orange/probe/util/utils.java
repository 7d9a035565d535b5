package com.orange.probe.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class utils {

    public static String decoupe(String balise, String Msg) {
        // balise goes into the regex unescaped, so regex metacharacters in it change the pattern.
        // The reluctant group returns the content up to the first closing tag, across lines and in
        // any case. Returns "" when there is no match.
        Pattern pattern = Pattern.compile("<" + balise + ">(.*?)</" + balise + ">", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(Msg);
        String Res = "";
        if (matcher.find()) {// trouver un résultat
            Res = matcher.group(1).trim();
        }
        return Res;
    }

    public static Vector<String> decoupeList(String balise, String Msg) {
        Pattern pattern = Pattern.compile("<" + balise + ">(.*?)</" + balise + ">", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(Msg);
        Vector<String> Res = new Vector<String>();
        // Collects every non-overlapping match in order. The vector is empty when nothing matches.
        if (matcher.find()) {// trouver un résultat
            Res.add(matcher.group(1).trim());
            while (matcher.find()) {
                Res.add(matcher.group(1).trim());
            }
        }
        
        return Res;
    }

    /**
     * Methode permettant de concatener le contenu d'une LinkedList en uen String.
     * Pour chaque element, le resultat comporte un retour a la ligne
     * 
     * @param lines la liste des elements a assembler
     * @return resultat le resultat
     */
    public static String concatStrings(LinkedList<String> lines) {
		final StringBuffer retour = new StringBuffer();
		Iterator<String> iterateur = lines.iterator();
		while (iterateur.hasNext()) {
			retour.append(iterateur.next());
			retour.append("\n");
		}
		return retour.toString();
    }

	public static String StartCommand(String command)
    {
		String Result="";
		try {
			Process p = Runtime.getRuntime().exec(command);
			InputStream in = p.getInputStream();
			StringBuilder build = new StringBuilder();
			char c = (char)in.read();
			// la fin du flux (-1) devient '\uffff' une fois convertie en char
			while(c!='\uffff')
			{
				build.append(c);
				c = (char)in.read();
			}
			Result = build.toString();
		} catch (Exception e) {
		}
		return Result;
	}
    
	public static String StartCommand(String command,int timeout)
    {
    // Result changes only when the reader thread finishes, so after a timeout it is still "". The
    // process is not stopped. A timeout of 0 makes join wait with no limit. Each call has its own
    // process and result, so a reader left running by an earlier call cannot change them.
    final String[] Result = {""};
	try {
		// Commande
		final Process timedProcess = Runtime.getRuntime().exec(command);
		// Lancement de la procédure
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					InputStream in = timedProcess.getInputStream();
					StringBuilder build = new StringBuilder();
					char c = (char)in.read();
					while(c!='\uffff')
					{
						build.append(c);
						c = (char)in.read();
					}
					Result[0] = build.toString();
				} catch (IOException e) {
				}
			}
		});
		th.start();
		th.join(timeout);

	} catch (Exception e) {
	}
    return Result[0];
    }
    
    public static String StartCommandFile(String command)
    {
    	Logger log = Logger.getLogger(utils.class.getName());
    	String result = "";
    	try {
    		// Waits for the command to end, then reads Result.txt from the working directory, which
    		// the command is expected to write. Deleting the file afterwards keeps a later call from
    		// reading stale content.
    		Runtime.getRuntime().exec(command).waitFor();
		} catch (IOException e) {
			log.severe(e.getMessage());
		} catch (InterruptedException e) {
			log.severe(e.getMessage());
		}
		File f = new File("Result.txt");
		if(f.exists()) {
			
			FileReader reader = null;
			try {
				reader = new FileReader(f);
				StringBuffer buff = new StringBuffer();
				int c;
				
				while((c = reader.read()) != -1) {
					buff.append((char)c);
				}

				result = buff.toString();
			} catch (FileNotFoundException e) {
				log.severe(e.getMessage());
			} catch (IOException e) {
				log.severe(e.getMessage());
			} finally {
				if(reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						log.severe(e.getMessage());
					}
				}
			}
			
			f.delete();
		}
    	
    	return result;
    }
    
}
