package boxes.utils;

import boxes.data.exception.BadAuthenticationException;
import boxes.data.exception.UnreachableBoxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.telnet.TelnetClient;

public class ClassicTelnetClient extends TelnetClient {
	
	/**
	 * Values for the kindOfTelnet constructor argument: whether written commands end with a line break.
	 */
	public static final int WITH_CHARACTERE_CRLF = 0;

	public static final int WITHOUT_CHARACTERE_CRLF = 1;
	
	private static Logger logger = Logger.getLogger(ClassicTelnetClient.class.getName());

	protected String USERNAME_PROMPT = null;

	protected String PASSWORD_PROMPT = null;

	protected String COMMAND_PROMPT = null;

	protected String CRLF = "\r\n";

	protected String EXIT = "exit";

	protected int SHORT_TIMEOUT = 500; // in ms

	protected int LONG_TIMEOUT = 5000; // in ms

	protected int waitTime = 100; // in ms

	private String host;

	private String user;

	private String password;
	
	private int kindOfTelnet;

	private static final int MAX_RECONNEXION_ALLOW = 5;
	
	
	public ClassicTelnetClient(String usernamePrompt, String passwordPrompt, String commandPrompt) {
		this(usernamePrompt, passwordPrompt, commandPrompt, WITH_CHARACTERE_CRLF);
	}
	public ClassicTelnetClient(String usernamePrompt, String passwordPrompt, String commandPrompt, int kindOfTelnet) {
		USERNAME_PROMPT = usernamePrompt;
		PASSWORD_PROMPT = passwordPrompt;
		COMMAND_PROMPT = commandPrompt;
		switch (kindOfTelnet) {
		case WITH_CHARACTERE_CRLF:
			this.kindOfTelnet = WITH_CHARACTERE_CRLF;
			break;
		case WITHOUT_CHARACTERE_CRLF:
			this.kindOfTelnet = WITHOUT_CHARACTERE_CRLF;
			break;
		default:
			this.kindOfTelnet = WITH_CHARACTERE_CRLF;
		}
	}

	public void setShortTimeOut(int timeout) {
		SHORT_TIMEOUT = timeout;
	}

	public void setLongTimeOut(int timeout) {
		LONG_TIMEOUT = timeout;
	}

	public void setTimeToWait(int time) {
		waitTime = time;
	}

	private void waitABit(int waitTime) {
		try {
			Thread.sleep(waitTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void waitABit() {
		waitABit(waitTime);

	}

	public String getStackTrace(Throwable aThrowable) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		aThrowable.printStackTrace(printWriter);
		return result.toString();
	}

	public boolean init(String host) throws UnreachableBoxException {
		this.host = host;
		InetAddress addr = null;
		try {
			addr = InetAddress.getByName(host);
		} catch (UnknownHostException e) {
		}

		if (!isConnected() || !getRemoteAddress().equals(addr)) {
			try {
				connect(host);
			} catch (IOException e) {
				throw new UnreachableBoxException(e);
			}
		}

		waitABit();
		return true;
	}

	/**
	 * 
	 * @param user
	 * @param password
	 * @param manageSessionKilled
	 *            if true, manage the case where session has been killed
	 *            If manageSessionKilled is true:
	 * 				output sample:
	 *				   Password: xxxxxx
	 *				Session 1 in use. Or type the number of the session you want to kill:
	 *
	 *				Or type 'new' to create a new session: 
	 *				
	 *				|<- xxxxxxxxx invité kill the session (telnet)
	 *				
	 *				Or type the number of the session you want to kill: 1
	 *
	 *				   login: root
	 *				   password:
	 *
	 * 
	 * @return true if the authentification is successful, false otherwise
	 * @throws BadAuthenticationException
	 */
	public boolean authenticate(String user, String password, boolean manageSessionKilled) throws BadAuthenticationException {
		this.user = user;
		this.password = password;

		if (!isConnected())
			return false;
		String prompt = null;

		waitABit(500);

		if (USERNAME_PROMPT != null) {
			prompt =  read(USERNAME_PROMPT, SHORT_TIMEOUT);

			if (prompt.indexOf("Or type the number of the session you want to kill")>=0 && manageSessionKilled) {
				// session killed case
				String response =  RegExpUtils.extract(".*?Session ([0-9]) in use.*", prompt, 1);
				write(response + CRLF);
				prompt =  read(USERNAME_PROMPT, SHORT_TIMEOUT);
			}
			// normal behaviour
			if (prompt.indexOf(USERNAME_PROMPT) < 0) {
				end();
				return false;
			}
			
			write(user);
		}

		if (PASSWORD_PROMPT != null) {
			prompt =  read(PASSWORD_PROMPT, SHORT_TIMEOUT);
			if (prompt.indexOf(PASSWORD_PROMPT) < 0) {
				end();
				return false;
			}
			write(password);
		}

		if (read(COMMAND_PROMPT, SHORT_TIMEOUT).indexOf(COMMAND_PROMPT) < 0) {
			end();
			return false;
		}
		
		waitABit();

		return true;
	}

	public String sendTelnetCommand(String command, String prompt_to_expect, int timeout) throws UnreachableBoxException {

		int reconnectionCount = 0;
		boolean isOk = false;
		UnreachableBoxException throwedException = null;
		String s = null;

		while (!isOk && reconnectionCount < MAX_RECONNEXION_ALLOW) {
			try {
				write(command);

				String pte = null;
				if (prompt_to_expect != null) {
					if ("".equals(prompt_to_expect)) {
						pte = COMMAND_PROMPT;
					} else {
						pte = prompt_to_expect;
					}
				}

				int t = LONG_TIMEOUT;

				if (timeout != -1) {
					t = timeout;
				}

				if (pte != null) {
					s = read(pte, t);
				} 
				isOk = true;
			} catch (UnreachableBoxException ubE) {
				// I/O error
				try {
					if (isConnected())
						disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}

				init(host);
				authenticate(user, password, true);
				reconnectionCount++;

				throwedException = ubE;
			}
		}
		if (!isOk) {
			// we reach the max reconnection allowed and throw the last exception caught
			throw throwedException;
		}
		return s;
	}

	public String sendTelnetCommand(String command, int timeout) throws UnreachableBoxException {
		return sendTelnetCommand(command, "", timeout);
	}

	public String sendTelnetCommand(String command) throws UnreachableBoxException {
		return sendTelnetCommand(command, "", -1);
	}

	public boolean isOK() {
		if (!isConnected())
			return false;

		try {
			write(CRLF);

			return read(COMMAND_PROMPT, SHORT_TIMEOUT).indexOf(COMMAND_PROMPT) >= 0;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean end() {
		try {
			if (isConnected())
				write(EXIT);
			disconnect();
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * 
	 * @param prompt
	 * @param timeout
	 * @return the text read until the prompt, the end of the stream or the timeout
	 * @throws UnreachableBoxException if an I/O occurs
	 */
	private String read(String prompt, int timeout) {
		StringBuffer sb = new StringBuffer();

		InputStream is = getInputStream();

		long time = System.currentTimeMillis() + timeout;
		try {
			byte[] buffer = new byte[1024];

			int ret_read = 0;
			do {
				if (is.available() > 0) {
					ret_read = is.read(buffer);
					if (ret_read > 0) {
						sb.append(new String(buffer, 0, ret_read));
					}
				}

				Thread.sleep(10);
			// While no exception, read is positive, found the promp and the timeout is not reach
			} while (ret_read >= 0 && sb.indexOf(prompt) < 0 && System.currentTimeMillis() < time);
		} catch (Exception e) {
			waitABit();

			try {
				disconnect();
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			throw new UnreachableBoxException(e);
		}

		return sb.toString();
	}

	private void write(String command) {
		OutputStream os = getOutputStream();
		PrintWriter ps = new PrintWriter(os, true);
		boolean isOk = false;
		int reconnectionCount = 0;
		Exception lastException = null;
		while (!isOk && reconnectionCount < MAX_RECONNEXION_ALLOW) {
			try {
				if (kindOfTelnet == WITH_CHARACTERE_CRLF) {
					ps.println(command);
				} else {
					ps.print(command);
				}
				ps.flush();
				isOk = true;
			} catch (Exception e2) {
				waitABit();
				try {
					if (isConnected())
						disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}

				lastException = e2;
				init(host);
				authenticate(user, password, true);
				reconnectionCount++;
			}
		}
		if (!isOk) {
			// we reach the max reconnection allowed and throw the last exception caught
			throw new UnreachableBoxException(lastException);
		}
		 
	}

	
/**
 * just for test
 * @param args
 * @throws IOException
 */
	public static void main(String[] args) throws IOException {
		ClassicTelnetClient.logger.setLevel(Level.ALL);


		String commandPrompt = "$ ";

		ClassicTelnetClient client = new ClassicTelnetClient("login: ", "Password: ", commandPrompt);

		String s = null;

		boolean ret;
		ret = client.init("");

		System.out.println("Init: " + (ret ? "" : ""));

		ret = client.authenticate("root", "1234", true);

		System.out.println("Authent: " + (ret ? "" : ""));

		client.write("show");
		s = client.read(commandPrompt, 500);
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.out.print(s);

		client.write("show -all");
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		s = client.read(commandPrompt, 1000);
		System.out.print(s);

		client.end();
	}


}
