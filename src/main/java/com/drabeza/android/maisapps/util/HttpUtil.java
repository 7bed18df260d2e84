/*
 * Performs blocking HTTP GET and form-encoded POST requests and returns the response body decoded
 * as UTF-8. Each call creates its own AndroidHttpClient and closes it in a finally block, so calls
 * share no client state. The overloads without a token pass null, which leaves out the authToken
 * header. Both request methods read the body through streamToString.
 */
package com.drabeza.android.maisapps.util;

import android.net.http.AndroidHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;

public class HttpUtil {

	public static String get(String url) throws IOException {
		return get(url, null);
	}
	
	/**
	 * Returns null when the response has no entity. A 403 status becomes a RuntimeException, while
	 * any other status, errors included, still returns its body.
	 */
	public static String get(String url, String authToken) throws IOException {
		String responseString = null;

		InputStream responseEntityContentStream;
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("android");
		
		HttpGet get = null;
		try {
			get = new HttpGet(url);
			if (authToken != null) {
				get.addHeader("authToken", authToken);
			}
			HttpResponse response = httpClient.execute(get);
			int responseCode = response.getStatusLine().getStatusCode();

			if (responseCode == HttpStatus.SC_FORBIDDEN) {
				throw new RuntimeException("Acesso negado");
			}
			HttpEntity responseEntity = response.getEntity();
			if (responseEntity != null) {
				responseEntityContentStream = responseEntity.getContent();
				responseString = streamToString(responseEntityContentStream,
						HTTP.UTF_8);
			}
			
		} catch (IOException e) {
			// Aborting ends the failed request's execution before the same IOException is rethrown
			// to the caller.
			if (get != null) {
				get.abort();
			}
			throw e;
		} finally {
			// Runs on success, on the 403 RuntimeException and on IOException alike. The body is
			// already fully read into a string by this point.
			httpClient.close();
		}

		return responseString;
	}

	public static String post(String url, List<NameValuePair> parameters)
			throws IOException {
		return post(url, parameters, null);
	}

	/**
	 * Same flow and error handling as the GET version, but the parameters are sent as a
	 * URL-encoded form body.
	 */
	public static String post(String url, List<NameValuePair> parameters,
			String authToken) throws IOException {
		String responseString = null;
		InputStream responseEntityContentStream;
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("android");
		HttpPost post = null;
		try {
			post = new HttpPost(url);
			if (authToken != null) {
				post.addHeader("authToken", authToken);
			}
			post.setEntity(new UrlEncodedFormEntity(parameters));
			HttpResponse response = httpClient.execute(post);
			int responseCode = response.getStatusLine().getStatusCode();
			if (responseCode == HttpStatus.SC_FORBIDDEN) {
				throw new RuntimeException("Acesso negado");
			}
			HttpEntity responseEntity = response.getEntity();
			if (responseEntity != null) {
				responseEntityContentStream = responseEntity.getContent();
				responseString = streamToString(responseEntityContentStream,
						HTTP.UTF_8);
			}
		} catch (IOException e) {
			if (post != null) {
				post.abort();
			}
			throw e;
		} finally {
			httpClient.close();
		}
		return responseString;
	}

	/**
	 * Reads the stream in 1024-char chunks into a StringWriter until read returns -1. The input
	 * stream is closed even if decoding throws, including an unsupported encoding name raised by
	 * the InputStreamReader constructor inside the try.
	 */
	public static String streamToString(InputStream is, String encoding)
			throws IOException {
		Writer writer = new StringWriter();

		char[] buffer = new char[1024];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(is,
					encoding));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}
		return writer.toString();
	}
}
