/*
 * Exercises ApiClient.makeRequest over real loopback HTTP. A POST to the content server on a free
 * port returns the filtered promo list. The same POST after the server stops throws IOException. A
 * GET to an echo server shows the form encoded into the query string.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;

// makeRequest posts the form to the content server and returns its body, a GET sends it in the query; a refused connection throws
public class ApiClientTest {

	@Test
	public void postReachesServerAndBodyComesBack() throws Exception {
		// Port 0 lets the system choose a free port, which is then read back with getAddress.
		HttpServer server = ContentServer.start(new File("stubs/contentserver/files"), 0);
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/apps.json";
		try {
			String body = new ApiClient().makeRequest(url, "POST",
					Arrays.asList(new BasicNameValuePair("app", "com.magic.photoeffectart")));
			// the server leaves out the asking app, so the parameter arrived
			assertEquals("Best Photo Lab Effect|Pix Color Splash", names(body));
		} finally {
			server.stop(0);
		}
		// The server is stopped by now, so the connection is refused and makeRequest throws
		// IOException.
		assertThrows(IOException.class, () -> new ApiClient().makeRequest(url, "POST", null));
	}

	@Test
	public void getSendsTheParametersInTheQuery() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Echoes the raw query string as the response body, so the test sees exactly what
		// makeRequest encoded.
		server.createContext("/", exchange -> {
			byte[] query = exchange.getRequestURI().getRawQuery().getBytes("UTF-8");
			exchange.sendResponseHeaders(200, query.length);
			exchange.getResponseBody().write(query);
			exchange.close();
		});
		server.start();
		try {
			// The pairs keep their order, and the space is form-encoded as +.
			assertEquals("app=com.magic.photoeffectart&q=a+b", new ApiClient().makeRequest(
					"http://127.0.0.1:" + server.getAddress().getPort() + "/list", "GET", Arrays.asList(
					new BasicNameValuePair("app", "com.magic.photoeffectart"), new BasicNameValuePair("q", "a b"))));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Joins the name fields of the data array with |, in the order the server sent them.
	 */
	static String names(String body) throws Exception {
		JSONObject list = new JSONObject(body);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getJSONArray("data").length(); i++) {
			names.append(i > 0 ? "|" : "").append(list.getJSONArray("data").getJSONObject(i).getString("name"));
		}
		return names.toString();
	}
}
