/*
 * Sends one HTTP request and returns the whole response body decoded as UTF-8. Parameters are
 * form-encoded once, then go into the query string for any method other than POST, or into the
 * request body for POST, with both timeouts at 15 seconds.
 */
package service;

import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

// Plain HTTP client of the content server: form-encoded parameters, the response body as text
public class ApiClient {

	public String makeRequest(String url, String method, List<BasicNameValuePair> params) throws IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (BasicNameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		}
		// A URL that already has a query gets the parameters after '&', e.g. a?x=1 with y=2
		// becomes a?x=1&y=2; otherwise '?' starts the query.
		if (!"POST".equals(method) && form.length() > 0) {
			url += (url.indexOf('?') < 0 ? '?' : '&') + form.toString();
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		connection.setRequestMethod(method);
		try {
			if ("POST".equals(method)) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			// An error status makes getInputStream throw IOException, which skips the read, while
			// the finally block still disconnects.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
