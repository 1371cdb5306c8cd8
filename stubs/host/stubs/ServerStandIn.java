// Stand-in for the app's servers (search, routes, notices, updates, feedback, offline maps, ...):
// one local HTTP server on 127.0.0.1:18080 answering every service key of
// src/main/assets/mobileServicesURL3.1.json from the request, over the data in stubs/data/.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ServerStandIn {
	public static final int PORT = 18080;
	public static final String BASE = "http://127.0.0.1:" + PORT;
	/** The data folder, from the project's folder (Maven's and the launcher's working folder). */
	public static final File DATA = new File("stubs/data");

	private static HttpServer sServer = null;

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (sServer != null)
			return;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/files/", ServerStandIn::files);
		server.start();
		sServer = server;
	}

	/**
	 * GET /files/PATH: the file stubs/data/files/PATH; with "Range: bytes=FROM-" (a download
	 * continuing) the bytes from FROM on, as 206.
	 */
	private static void files(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/files/".length());
		File file = new File(DATA, "files/" + path);
		if (path.contains("..") || !file.isFile()) {
			send(exchange, 404, new byte[0]);
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-")) {
			int from = Integer.parseInt(range.substring(6, range.length() - 1));
			if (from >= data.length) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				send(exchange, 416, new byte[0]);
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			send(exchange, 206, java.util.Arrays.copyOfRange(data, from, data.length));
			return;
		}
		send(exchange, 200, data);
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
