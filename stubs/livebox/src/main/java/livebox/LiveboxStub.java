package livebox;

// Stand-in for the home-gateway box (Livebox / modem) that the 002_probe box jobs drive over HTTP.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves one box model on 127.0.0.1 behind HTTP Basic auth. A model is a folder (models/&lt;Model&gt;
 * on the classpath, or any directory) holding:
 * <ul>
 * <li>state.properties: the box's initial state;</li>
 * <li>pages.properties: "&lt;path&gt;=&lt;template&gt;" for each page or command URL the box answers
 * (any other path gives 404; a key may add the query's first parameters, "/get?object\=X", to tell
 * apart the requests to one path), and "on.&lt;path&gt;=&lt;actions&gt;" for what a command does besides:
 * "reset" (back to the initial state) or "&lt;key&gt;++" (counts the calls); "public=&lt;paths&gt;" lists
 * the paths answered without HTTP Basic auth (pages a box shows before its own login). In a
 * template name, ${name} is the value of this request's parameter name (a page chosen by a parameter);</li>
 * <li>the templates, where ${key} shows the state value of key.</li>
 * </ul>
 * Every request parameter (query string or form body) "k=v" sets the state key k to v before the
 * template is rendered, so a set followed by a get reads back the change.
 * <p>
 * Usage: java -cp stubs/livebox/target/classes livebox.LiveboxStub &lt;Model|dir&gt; &lt;port&gt; &lt;login&gt; &lt;password&gt;
 */
public class LiveboxStub {

	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

	private final String model;
	private final String login;
	private final String password;
	private final Properties pages;
	private final Properties initialState;
	private final Properties state = new Properties();
	private final HttpServer server;
	private boolean verbose;

	public LiveboxStub(String model, int port, String login, String password) throws IOException {
		this.model = model;
		this.login = login;
		this.password = password;
		this.pages = load("pages.properties");
		this.initialState = load("state.properties");
		state.putAll(initialState);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 4) {
			System.err.println("usage: LiveboxStub <Model|modelDir> <port> <login> <password>");
			System.exit(2);
		}
		LiveboxStub stub = new LiveboxStub(args[0], Integer.parseInt(args[1]), args[2], args[3]);
		stub.verbose = true;
		stub.start();
		System.out.println("box " + args[0] + " listening on 127.0.0.1:" + stub.getPort());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The current state value of key, or null. */
	public synchronized String get(String key) {
		return state.getProperty(key);
	}

	/** Changes the box's state, as its own front panel or line would. */
	public synchronized void set(String key, String value) {
		state.setProperty(key, value);
	}

	private Properties load(String name) throws IOException {
		Properties p = new Properties();
		try (InputStream in = open(name)) {
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		return p;
	}

	private InputStream open(String name) throws IOException {
		File dir = new File(model);
		if (dir.isDirectory()) {
			return new FileInputStream(new File(dir, name));
		}
		InputStream in = LiveboxStub.class.getResourceAsStream("/models/" + model + "/" + name);
		if (in == null) {
			throw new IOException("no model file " + model + "/" + name);
		}
		return in;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		if (verbose) {
			System.out.println(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
		}
		int code;
		String body;
		if (!isPublic(path) && !authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + model + "\"");
			code = 401;
			body = "<html><body>401 Unauthorized</body></html>\n";
		} else if ((path = route(path, query)) == null) {
			code = 404;
			body = "<html><body>404 Not Found</body></html>\n";
		} else {
			String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Properties request = new Properties();
			apply(query, request);
			apply(form, request);
			synchronized (this) {
				state.putAll(request);
				String actions = pages.getProperty("on." + path);
				if (actions != null) {
					for (String action : actions.trim().split("\\s+")) {
						act(action);
					}
				}
				byte[] page;
				try {
					page = readAll(open(render(pages.getProperty(path).trim(), request)));
				} catch (IOException e) {
					page = null;
				}
				body = page == null ? "<html><body>404 Not Found</body></html>\n" : render(new String(page, StandardCharsets.UTF_8), state);
				code = page == null ? 404 : 200;
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * The pages.properties key answering this request: the path followed by the most leading
	 * parameters of the query that a key names ("/get?object=X" before "/get"), or null.
	 */
	private String route(String path, String query) {
		String[] params = query == null ? new String[0] : query.split("&");
		for (int n = params.length; n >= 0; n--) {
			String key = n == 0 ? path : path + "?" + String.join("&", Arrays.copyOf(params, n));
			if (pages.getProperty(key) != null) {
				return key;
			}
		}
		return null;
	}

	private boolean authorized(String header) {
		if (header == null || !header.startsWith("Basic ")) {
			return false;
		}
		String given = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		return given.equals(login + ":" + password);
	}

	private boolean isPublic(String path) {
		return (" " + pages.getProperty("public", "") + " ").contains(" " + path + " ");
	}

	/** Reads "k=v&amp;k2=v2" (URL-encoded) into target; pieces with no name are skipped. */
	private static void apply(String params, Properties target) {
		if (params == null || params.isEmpty()) {
			return;
		}
		for (String pair : params.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			if (!key.isEmpty()) {
				target.setProperty(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private void act(String action) {
		if (action.equals("reset")) {
			state.clear();
			state.putAll(initialState);
		} else if (action.endsWith("++")) {
			String key = action.substring(0, action.length() - 2);
			state.setProperty(key, Integer.toString(Integer.parseInt(state.getProperty(key, "0")) + 1));
		} else {
			throw new IllegalStateException("unknown action " + action + " in " + model + "/pages.properties");
		}
	}

	private static String render(String template, Properties values) {
		Matcher m = PLACEHOLDER.matcher(template);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(values.getProperty(m.group(1), "")));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream i = in) {
			return i.readAllBytes();
		}
	}
}
