/*
 * Stand-in for yfrog, the image host that PaintView.postToFacebook uploads to, which can't be
 * reached from here. It takes yfrog's upload (a multipart/form-data POST with the image in the
 * part "media"), keeps each image under a new id and answers yfrog's XML; GET /ID:iphone
 * redirects to the image and GET on that address gives its bytes. Anything else: 404.
 * Start: java stubs/yfrog/YfrogServer.java PORT, then point the app at it with the system
 * property yfrog.url=http://127.0.0.1:PORT/api/upload.
 */
package yfrog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class YfrogServer {

	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	private final AtomicInteger lastId = new AtomicInteger();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("yfrog stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/api/upload");
	}

	/** Starts the stand-in on the loopback address; port 0 takes a free one. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		YfrogServer yfrog = new YfrogServer();
		server.createContext("/", exchange -> {
			try {
				yfrog.handle(exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		if ("POST".equals(exchange.getRequestMethod()) && path.equals("/api/upload")) {
			byte[] media = mediaPart(exchange);
			if (media == null) {
				answer(exchange, 200, "text/xml", "<rsp stat=\"fail\"><err code=\"1001\" msg=\"No media part\"/></rsp>");
				return;
			}
			String id = Integer.toString(lastId.incrementAndGet());
			images.put(id, media);
			answer(exchange, 200, "text/xml", "<rsp stat=\"ok\"><mediaid>" + id + "</mediaid><mediaurl>" + base + id
					+ "</mediaurl></rsp>");
		} else if ("GET".equals(exchange.getRequestMethod()) && images.containsKey(idBefore(path, ":iphone"))) {
			exchange.getResponseHeaders().set("Location", base + idBefore(path, ":iphone") + ".png");
			exchange.sendResponseHeaders(302, -1);
		} else if ("GET".equals(exchange.getRequestMethod()) && images.containsKey(idBefore(path, ".png"))) {
			answer(exchange, 200, "image/png", images.get(idBefore(path, ".png")));
		} else {
			answer(exchange, 404, "text/plain", "Not found");
		}
	}

	/** The id in a path "/ID" + suffix, or "" when the path has another end. */
	private static String idBefore(String path, String suffix) {
		return path.endsWith(suffix) ? path.substring(1, path.length() - suffix.length()) : "";
	}

	/** The bytes of the part named "media" of a multipart/form-data body, or null. */
	private static byte[] mediaPart(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/form-data") || !type.contains("boundary=")) {
			return null;
		}
		byte[] delimiter = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = exchange.getRequestBody().readAllBytes();
		for (int start = indexOf(body, delimiter, 0); start >= 0;) {
			int next = indexOf(body, delimiter, start + delimiter.length);
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				return null;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
			if (headers.contains("name=\"media\"")) {
				return Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			}
			start = next;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}

	private static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
		answer(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
