/*
 * Performs a blocking HTTP GET and hands back the response body; callers such as the row image
 * fetcher run it on their own thread.
 */
package com.drabevan.jusco;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionHelper {
	/**
	 * Sends an HTTP GET to url and returns the stream of its 200 answer. Any other answer throws;
	 * the caller reads and closes the stream.
	 */
	public static InputStream OpenHttpConnection(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("GET");
		connection.connect();

		// getResponseCode blocks until the status line arrives. Any code other than 200, including
		// other 2xx codes, disconnects and throws, so a returned stream is always a 200 body.
		int response = connection.getResponseCode();
		if (response != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + response + " from " + url);
		}
		return connection.getInputStream();
	}
}
