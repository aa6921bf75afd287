/*
 * Sends a form POST through HttpURLConnection and returns the reply text; the request is made on
 * the calling thread.
 */
package com.utl.json;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class JsonTools {
	/** POSTs params as a UTF-8 form and returns the response body as sent */
	public static String postUrl(String url, List<NameValuePair> params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (NameValuePair p : params) {
			// An ampersand goes between pairs but not before the first one.
			if (form.length() > 0) {
				form.append('&');
			}
			// Names and values are URL-encoded as UTF-8, so a space becomes + and non-ASCII text
			// becomes %-escapes.
			form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		// Output must be enabled before getOutputStream is called.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try {
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// getInputStream throws when the reply has an error status, so a failed request ends
			// in an exception rather than a body.
			InputStream in = conn.getInputStream();
			String body = new String(in.readAllBytes(), "UTF-8");
			in.close();
			return body;
		} finally {
			// Runs on success and on any exception alike, releasing the connection.
			conn.disconnect();
		}
	}
}
