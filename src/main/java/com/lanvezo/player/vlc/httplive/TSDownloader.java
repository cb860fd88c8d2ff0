/*
 * Downloads one URL over HTTP into a local file, optionally limited to a byte range, using the
 * client from HttpManager. download sends a GET request, rejects any non-2xx status, and hands the
 * response to readHttpResponse. That method checks free external storage and copies the body in
 * 512-byte chunks. close(), which may be called from another thread, stops the copy, and the
 * stopped download then throws HttpLiveException. Low storage throws LowExternalStorageException.
 */
package com.lanvezo.player.vlc.httplive;

import android.util.Log;

import com.lanvezo.aplayer.net.ExternalStorageHelper;
import com.lanvezo.aplayer.net.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class TSDownloader {
	private final static String TAG = "TSDownloader";
	/**
	 * volatile so the copy loop sees a close() made from another thread. The flag is never reset,
	 * so every later download on this instance fails.
	 */
	private volatile boolean mIsColsed = false;
	
	public void download(String url, File file, long offset, long length) 
			throws HttpLiveException, LowExternalStorageException {
		try {
			HttpClient client = HttpManager.createHttpClient();
			Log.i(TAG, url);
			HttpUriRequest request = new HttpGet(url);
			if (offset > 0 || length >= 0)
			{
				// Offset 1000 and length 500 give "bytes=1000-1499"; a negative length gives an
				// open range, "bytes=1000-".
				String range = "bytes=" + offset + "-" + (length < 0 ? "" : (offset + length - 1));
				request.setHeader("Range", range);
			}
			HttpResponse response = client.execute(request);
			StatusLine statusLine = response.getStatusLine();
			int code = statusLine.getStatusCode();
			if (code < 200
					|| code >= 300) {
				throw new HttpLiveException("response statusCode = " + code);
			}
			
			readHttpResponse(response, file);
		} catch (IOException e) {
			e.printStackTrace();
			throw new HttpLiveException();
		}
	}

	public void close() {
		mIsColsed = true;
	}

	private void readHttpResponse(HttpResponse response, File file) throws HttpLiveException, LowExternalStorageException {
		HttpEntity entity = response.getEntity();
		long contentLength = entity.getContentLength();
		
		// The check requires twice the reported length to be free. An unknown length is reported
		// as negative, so the check then always passes.
		if (ExternalStorageHelper.getExternalStorageAvailableBytes() < 2*contentLength)
		{
			throw new LowExternalStorageException();
		}
		
		try {
			long preTime = 0;
			
			long bytesOfRead = 0;
			InputStream inputStream = entity.getContent();
			FileOutputStream output = new FileOutputStream(file);
			byte[] sBuffer = new byte[512];
			while(mIsColsed == false) {
				int readBytes = inputStream.read(sBuffer);
				if (readBytes == -1)
					break;
				output.write(sBuffer, 0, readBytes);
				bytesOfRead += readBytes;

			double percent = (double)bytesOfRead/contentLength;
            long time = System.currentTimeMillis();
            // Progress is logged at most once a second.
            if (time - preTime > 1000) 
            {
                Log.v(TAG,"[" + percent + "]");
                preTime = time;
            }
			}
			
			inputStream.close();
			output.close();
			
			// A stopped copy leaves a partial file and is reported as a failure.
			if (mIsColsed)
				throw new HttpLiveException();
		} catch (IllegalStateException e) {
			throw new HttpLiveException();
		} catch (IOException e) {
			throw new HttpLiveException();
		}
	}
}
