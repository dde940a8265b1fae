/*
 * Stand-in for the app's servers (the app's stats and withdrawal server, the push-ad server and the
 * app-wall server), which can't be had here. One HTTP server answers every endpoint the code posts
 * to, computing its answers from the request and keeping what it accepted, and serves files with
 * Range support for the downloader. Run alone: java stubs/server/stubserver/StubServer.java PORT
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	private final HttpServer server;
	private final Path data;
	private final Map<String, List<Map<String, String>>> accepted = new HashMap<>();
	/** Pause in milliseconds after each 4 KiB of a served file, so a download can be caught midway. */
	public volatile int delayMs = 0;

	public StubServer(int port, Path data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	/** The requests that an endpoint such as "/wd" accepted, in order. */
	public synchronized List<Map<String, String>> accepted(String path) {
		return new ArrayList<>(accepted.getOrDefault(path, Collections.emptyList()));
	}

	private synchronized void keep(String path, Map<String, String> form) {
		accepted.computeIfAbsent(path, k -> new ArrayList<>()).add(form);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/files/")) {
				serveFile(ex, path.substring("/files/".length()));
				return;
			}
			Map<String, String> form = parseForm(ex.getRequestBody());
			String answer;
			switch (path) {
			case "/date":
				answer = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				break;
			case "/po":
				answer = accept(path, form, isJsonArray(form.get("dd")));
				break;
			case "/wd":
				String account = "0".equals(form.get("type")) ? "alip" : "1".equals(form.get("type")) ? "tel" : null;
				answer = accept(path, form, account != null && has(form, "uid", "am", "rn", account) && isPositive(form.get("am")));
				break;
			case "/bpd":
			case "/bwd":
				answer = accept(path, form, isJsonArray(form.get("data")));
				break;
			case "/bpa":
			case "/bwa":
				keep(path, form);
				answer = new String(Files.readAllBytes(data.resolve(path.substring(1) + ".json")), StandardCharsets.UTF_8)
						.replace("{base}", base());
				break;
			default:
				send(ex, 404, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			send(ex, 200, answer.getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private String accept(String path, Map<String, String> form, boolean ok) {
		if (ok) {
			keep(path, form);
		}
		return ok ? "1" : "0";
	}

	private static boolean has(Map<String, String> form, String... keys) {
		for (String key : keys) {
			String value = form.get(key);
			if (value == null || value.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	private static boolean isPositive(String number) {
		try {
			return Double.parseDouble(number) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		Path file = data.resolve("files").resolve(name).normalize();
		if (!file.startsWith(data.resolve("files")) || !Files.isRegularFile(file)) {
			send(ex, 404, new byte[0]);
			ex.close();
			return;
		}
		long length = Files.size(file);
		long from = 0, to = length - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		// Only bytes=from- and bytes=from-to are matched; a suffix range such as bytes=-500 or a
		// list of ranges gets the whole file with 200, unlike HTTP's Range rules, which define
		// both forms.
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
		if (m != null && m.matches()) {
			from = Long.parseLong(m.group(1));
			if (!m.group(2).isEmpty()) {
				to = Math.min(to, Long.parseLong(m.group(2)));
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		ex.sendResponseHeaders(code, to - from + 1);
		try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(from);
			byte[] buffer = new byte[4096];
			long left = to - from + 1;
			while (left > 0) {
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
				out.write(buffer, 0, n);
				out.flush();
				left -= n;
				if (delayMs > 0) {
					Thread.sleep(delayMs);
				}
			}
		} catch (IOException | InterruptedException e) {
			// the client went away, as the downloader does after reading only the length
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> parseForm(InputStream body) throws IOException {
		Map<String, String> form = new LinkedHashMap<>();
		String text = new String(body.readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	/** True when text is one well-formed JSON array. */
	static boolean isJsonArray(String text) {
		if (text == null) {
			return false;
		}
		String s = text.trim();
		try {
			return s.startsWith("[") && new Json(s).value() == s.length();
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** A small JSON syntax check: value() returns where the value at the start ends. */
	private static final class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		int value() {
			skip();
			char c = s.charAt(i);
			if (c == '[' || c == '{') {
				char close = c == '[' ? ']' : '}';
				i++;
				skip();
				if (s.charAt(i) == close) {
					i++;
				} else {
					while (true) {
						if (close == '}') {
							string();
							skip();
							expect(':');
						}
						value();
						skip();
						if (s.charAt(i) == ',') {
							i++;
							skip();
						} else {
							expect(close);
							break;
						}
					}
				}
			} else if (c == '"') {
				string();
			} else {
				Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?|true|false|null").matcher(s).region(i, s.length());
				if (!m.lookingAt()) {
					throw new IllegalArgumentException("bad value at " + i);
				}
				i = m.end();
			}
			skip();
			return i;
		}

		private void string() {
			expect('"');
			while (s.charAt(i) != '"') {
				i += s.charAt(i) == '\\' ? 2 : 1;
			}
			i++;
		}

		private void expect(char c) {
			if (s.charAt(i++) != c) {
				throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
			}
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/stubserver/data");
		StubServer stub = new StubServer(port, data);
		System.out.println("stub server on " + stub.base() + ", data from " + data.toAbsolutePath());
	}
}
