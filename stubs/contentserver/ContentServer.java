// Stand-in for the app's content server: serves the files of its folder (frames, thumbnails, overlays, logos)
// and answers a POST of a list file (the promo list) with its entries, less the one whose package is the asking `app`.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ContentServer {

	public static final int DEFAULT_PORT = 8765;

	public static void main(String[] args) throws IOException {
		start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
	}

	public static HttpServer start(final File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				File file = new File(folder, exchange.getRequestURI().getPath());
				if (!file.isFile()) {
					reply(exchange, 404, new byte[0]);
				} else if ("POST".equals(exchange.getRequestMethod())) {
					reply(exchange, 200, listFor(file, asker(exchange)).getBytes(StandardCharsets.UTF_8));
				} else {
					reply(exchange, 200, Files.readAllBytes(file.toPath()));
				}
			} catch (Exception e) {
				reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		return server;
	}

	private static String asker(HttpExchange exchange) throws IOException {
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && URLDecoder.decode(kv[0], "UTF-8").equals("app")) {
				return URLDecoder.decode(kv[1], "UTF-8");
			}
		}
		return "";
	}

	private static String listFor(File file, String app) throws Exception {
		JSONArray stored = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
				.getJSONArray("data");
		JSONArray data = new JSONArray();
		for (int i = 0; i < stored.length(); i++) {
			if (!app.equals(stored.getJSONObject(i).getString("package"))) {
				data.put(stored.getJSONObject(i));
			}
		}
		return new JSONObject().put("data", data).toString();
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
