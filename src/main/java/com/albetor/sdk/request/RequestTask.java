/*
 * Base for every HTTP POST task in this package: subclasses supply the URL, the request entity and
 * a handler for the reply body, and run drives the exchange on whatever thread executes it. run
 * makes up to three tries, each with a fresh client, pausing 1 s between them. It calls onResponse
 * with the body of the first 200 reply, or with null once the third try has failed.
 */
package com.albetor.sdk.request;

import com.albetor.sdk.utils.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public abstract class RequestTask implements Runnable {

    /**
     * 网络请求任务基类
     * HTTP请求，重连机制，超时配置
     */
    private static final String TAG = "AsyncRequest";
    /**
     * Counts total tries, not retries after the first, so at most three POSTs are made.
     */
    private static final int MAX_RETRIES = 3;

    abstract String getUrl();

    abstract void onResponse(String result);

    abstract HttpEntity buildEntity();

    // 执行 HTTP 请求
    @Override
    public void run() {
        int retries = 0;
        while (true) {
            // A new client for each try: a failed try shuts its connection manager down.
            HttpClient client = new DefaultHttpClient();
            // Each try waits at most 20 s to connect and 20 s between reads.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 20000);
            HttpConnectionParams.setSoTimeout(client.getParams(), 20000);
            HttpConnectionParams.setSocketBufferSize(client.getParams(), 8000);
            try {
                HttpPost post = new HttpPost(getUrl());
                Logger.info(TAG, "the requestUrl is: " + getUrl());
                // buildEntity runs again on every try, so the timestamp and authKey are
                // regenerated each time; a null entity is set as is.
                post.setEntity(buildEntity());
                HttpResponse response = client.execute(post);
                int statusCode = response.getStatusLine().getStatusCode();
                // Every status other than 200, including other 2xx codes, becomes an HttpException
                // and goes down the retry path.
                if (statusCode != 200) {
                    Logger.info(TAG, "the response code is:" + response.getStatusLine().getStatusCode());
                    throw new HttpException("");
                }
                String result = EntityUtils.toString(response.getEntity());
                // The connection manager is shut down before onResponse, so the handler runs with
                // no connection held.
                client.getConnectionManager().shutdown();
                Logger.info(TAG, "result is : " + result);
                onResponse(result);
                return;
            } catch (HttpException e) {
                client.getConnectionManager().shutdown();
                // The pause happens only when another try will follow: after the first and second
                // failures but not after the third; an interrupt just ends the pause early.
                if (++retries < MAX_RETRIES) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException ee) { }
                }
            } catch (Exception e) {
                client.getConnectionManager().shutdown();
                if (++retries < MAX_RETRIES) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException ee) { }
                }
            }
            // Three failures in a row leave retries at 3, so the loop ends with onResponse(null).
            if (retries < MAX_RETRIES) {
                continue;
            }
            Logger.info(TAG, "handle null");
            onResponse(null);
            return;
        }
    }
}
