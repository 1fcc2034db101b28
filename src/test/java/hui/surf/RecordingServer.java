package hui.surf;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A local server that records each request as "METHOD decoded-uri", a new line and
 * the body, and answers POSTs with the given status and text, GETs with 200.
 * The aku.server setting points at it while it runs.
 */
public class RecordingServer implements AutoCloseable {
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public RecordingServer(int postStatus, String answer) throws IOException {
		// Port 0 lets the system choose a free port, so tests don't clash; the property below uses
		// the chosen one.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The URI is decoded before it is recorded, so tests match plain text rather than
			// percent-escapes.
			requests.add(exchange.getRequestMethod() + " "
					+ URLDecoder.decode(exchange.getRequestURI().toString(), StandardCharsets.UTF_8) + "\n" + body);
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			// The length is in bytes, not characters, so non-ASCII answers are sent whole.
			exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) ? postStatus : 200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		// close stops the server but leaves aku.server pointing at it.
		System.setProperty("aku.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
