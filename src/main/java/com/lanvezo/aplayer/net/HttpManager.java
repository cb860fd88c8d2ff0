/*
 * Sends HTTP requests through a fresh Apache HttpClient on each call, with 15-second connect and
 * socket timeouts. Every public method goes through request. It adds the caller's headers and an
 * optional UTF-8 body, and returns the body only for a 2xx answer. Other statuses and exceptions
 * are logged and come back as null. fetchText also passes a context, so it can report the final
 * URL after redirects.
 */
package com.lanvezo.aplayer.net;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * HTTP helper on Apache HttpClient: text and byte requests with the caller's headers.
 */
public class HttpManager {

	private static final String TAG = "HttpManager";
	/**
	 * Used as both the connect timeout and the socket read timeout.
	 */
	private static final int TIMEOUT_MS = 15000;

	public static HttpClient createHttpClient() {
		org.apache.http.client.config.RequestConfig config = org.apache.http.client.config.RequestConfig.custom()
				.setConnectTimeout(TIMEOUT_MS).setSocketTimeout(TIMEOUT_MS).build();
		return HttpClients.custom().setDefaultRequestConfig(config).build();
	}

	public static String requestText(String url, String method, Map headers, String body) {
		byte[] data = request(url, method, headers, body, null);
		// new String(data) decodes with the platform default charset.
		return data == null ? null : new String(data);
	}

	public static byte[] requestBytes(String url, String method, Map headers, String body) {
		return request(url, method, headers, body, null);
	}

	public static byte[] requestBytes(String url, String method, Map<String, String> headers) {
		return request(url, method, headers, null, null);
	}

	/**
	 * GETs the text at url; redirectedUrl receives the address reached after redirects.
	 */
	public static String fetchText(String url, Map headers, StringBuffer redirectedUrl) {
		// The context collects the redirect locations while execute runs.
		HttpClientContext context = HttpClientContext.create();
		byte[] data = request(url, "GET", headers, null, context);
		if (data == null) {
			return null;
		}
		List<URI> redirects = context.getRedirectLocations();
		if (redirectedUrl != null && redirects != null && !redirects.isEmpty()) {
			// The buffer is cleared only when there was a redirect; otherwise it keeps whatever
			// the caller put in it.
			redirectedUrl.setLength(0);
			// The last location is the final address, so a redirect chain A to B to C reports C.
			redirectedUrl.append(redirects.get(redirects.size() - 1).toString());
		}
		return new String(data);
	}

	/**
	 * Returns the body of a 2xx answer, or null on any other status or failure.
	 */
	private static byte[] request(String url, String method, Map headers, String body,
			HttpClientContext context) {
		HttpClient client = createHttpClient();
		try {
			// A null method is sent as GET.
			RequestBuilder builder = RequestBuilder.create(method == null ? "GET" : method).setUri(url);
			if (headers != null) {
				Iterator it = headers.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry e = (Map.Entry) it.next();
					// String.valueOf lets keys and values of any type be added; a null value is
					// sent as "null".
					builder.addHeader(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
				}
			}
			if (body != null) {
				builder.setEntity(new StringEntity(body, "UTF-8"));
			}
			HttpUriRequest request = builder.build();
			HttpResponse response = client.execute(request, context);
			int code = response.getStatusLine().getStatusCode();
			// The body is read before the status is checked and is thrown away for a non-2xx
			// answer.
			byte[] data = response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
			if (code < 200 || code >= 300) {
				Log.i(TAG, "status " + code + " for " + url);
				return null;
			}
			return data;
		} catch (Exception e) {
			Log.i(TAG, "request failed for " + url + ": " + e);
			return null;
		} finally {
			// The client is closed only when it implements Closeable; a failure while closing is
			// ignored.
			if (client instanceof java.io.Closeable) {
				try {
					((java.io.Closeable) client).close();
				} catch (java.io.IOException ignored) {
				}
			}
		}
	}
}
