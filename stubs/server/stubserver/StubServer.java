// Stand-in for the app's backend server, which can't be had: see StubServer and the README.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server on this machine. It
 * answers "?c=...&a=ACTION" form posts (url-encoded or multipart) from a store that it keeps in
 * memory, seeded from the JSON files in stubs/server/seed (one file a table), and serves the
 * image files that its replies name: uploads from its own folder, the rest from
 * stubs/server/files. Each area of the app registers its actions in its own *Actions class.
 */
public class StubServer {

	/** One request: the query and form fields, and the uploaded files. */
	public static class Request {
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, File> files = new HashMap<String, File>();

		public String p(String name) {
			return params.get(name);
		}
	}

	public interface Action {
		JSONObject handle(Request request) throws Exception;
	}

	private static final File HOME = new File("stubs/server");
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final Map<String, JSONArray> tables = new HashMap<String, JSONArray>();
	private final File uploads;
	private HttpServer http;

	public StubServer() throws IOException, JSONException {
		uploads = Files.createTempDirectory("stubserver").toFile();
		File[] seeds = new File(HOME, "seed").listFiles();
		if (seeds != null) {
			for (File seed : seeds) {
				String text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
				tables.put(seed.getName().replace(".json", ""), new JSONArray(text));
			}
		}
		AccountActions.register(this);
		PatientActions.register(this);
		PrescriptionActions.register(this);
		ReferralActions.register(this);
		WalletCircleActions.register(this);
	}

	/** Starts a server on 127.0.0.1; port 0 takes a free one. */
	public static StubServer start(int port) throws Exception {
		StubServer server = new StubServer();
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", server::serve);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/**
	 * The address the app's DomainName.domainName takes, "/app/": the app adds "/" or "./x" to it,
	 * and a path that starts with "//" is refused by the HTTP server before it reaches serve.
	 */
	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/app/";
	}

	public void on(String action, Action handler) {
		actions.put(action, handler);
	}

	// ---- the store ----

	public synchronized JSONArray table(String name) {
		JSONArray rows = tables.get(name);
		if (rows == null) {
			rows = new JSONArray();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The first row of the table whose key has this value (compared as text), or null. */
	public synchronized JSONObject find(String table, String key, String value) throws JSONException {
		return filter(table, key, value).optJSONObject(0);
	}

	/** The rows of the table whose key has this value, as a new array. */
	public synchronized JSONArray filter(String table, String key, String value) throws JSONException {
		JSONArray rows = table(table), out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			if (String.valueOf(value).equals(rows.getJSONObject(i).optString(key, null))) {
				out.put(rows.getJSONObject(i));
			}
		}
		return out;
	}

	/** Adds the row with the next free "id" and returns it. */
	public synchronized JSONObject insert(String table, JSONObject row) throws JSONException {
		JSONArray rows = table(table);
		int id = 0;
		for (int i = 0; i < rows.length(); i++) {
			id = Math.max(id, rows.getJSONObject(i).optInt("id"));
		}
		row.put("id", String.valueOf(id + 1));
		rows.put(row);
		return row;
	}

	/** Removes the rows whose key has this value; returns how many went. */
	public synchronized int remove(String table, String key, String value) throws JSONException {
		JSONArray rows = table(table);
		int removed = 0;
		for (int i = rows.length() - 1; i >= 0; i--) {
			if (String.valueOf(value).equals(rows.getJSONObject(i).optString(key, null))) {
				rows.remove(i);
				removed++;
			}
		}
		return removed;
	}

	/** The path that replies name an uploaded file by, "./upload/NAME". */
	public String uploadPath(File file) {
		return "./upload/" + file.getName();
	}

	// ---- replies ----

	public static JSONObject ok(String message, JSONArray data) throws JSONException {
		return new JSONObject().put("status", "1").put("message", message).put("data", data);
	}

	public static JSONObject ok(JSONArray data) throws JSONException {
		return ok("成功", data);
	}

	public static JSONObject ok(JSONObject row) throws JSONException {
		return ok("成功", new JSONArray().put(row));
	}

	public static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("status", "0").put("message", message).put("data", new JSONArray());
	}

	// ---- values for the actions ----

	/** The text, or "" for null (a parameter that the app did not send). */
	static String text(String value) {
		return value == null ? "" : value;
	}

	/** The row, or a new empty one for null (a row not stored). */
	static JSONObject orEmpty(JSONObject row) {
		return row == null ? new JSONObject() : row;
	}

	/** The time the app's rows read: unix seconds, as text. */
	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	// ---- HTTP ----

	private void serve(HttpExchange exchange) throws IOException {
		try {
			Request request = new Request();
			parseForm(exchange.getRequestURI().getRawQuery(), request);
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
			} else {
				parseForm(new String(body, StandardCharsets.ISO_8859_1), request);
			}
			String action = request.p("a");
			if (action == null) {
				serveFile(exchange);
				return;
			}
			Action handler = actions.get(action);
			JSONObject reply = handler == null ? fail("no action " + action) : handler.handle(request);
			send(exchange, 200, "application/json; charset=utf-8",
					reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replace("/./", "/").replaceAll("/+", "/");
		path = path.replaceFirst("^/app/", "");
		File file = path.startsWith("upload/") ? new File(uploads, path.substring(7))
				: new File(new File(HOME, "files"), path);
		if (path.contains("..") || !file.isFile()) {
			send(exchange, 404, "text/plain", new byte[0]);
		} else {
			send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg",
					Files.readAllBytes(file.toPath()));
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] bytes)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String form, Request request) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			request.params.put(key, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** Splits a multipart body into fields and files (files go to a temporary folder). */
	private void parseMultipart(byte[] body, String boundary, Request request) throws IOException {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary.replace("\"", "");
		for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4).replaceFirst("\r\n$", "");
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (file.find()) {
				File saved = new File(uploads, "part_" + System.nanoTime() + "_" + new File(file.group(1)).getName());
				FileOutputStream out = new FileOutputStream(saved);
				out.write(bytes);
				out.close();
				request.files.put(name.group(1), saved);
			} else {
				request.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}
}
