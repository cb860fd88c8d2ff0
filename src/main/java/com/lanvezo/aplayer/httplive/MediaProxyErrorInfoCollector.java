/*
 * Sends proxy failures from every session to one place. The process-wide instance passes each
 * error to an optional listener and appends a line to the access log of the session registered
 * under the given URL key. The constants below are the error codes, and getErrorName turns them
 * into text for the log.
 */
package com.lanvezo.aplayer.httplive;

import android.text.TextUtils;

import com.lanvezo.aplayer.LiveSessionRegistry;
import com.lanvezo.aplayer.net.PlayerHelper;

public class MediaProxyErrorInfoCollector {
    private static final String TAG = "MediaProxyErrorInfoCollector";
    private static final MediaProxyErrorInfoCollector INSTANCE = new MediaProxyErrorInfoCollector();

    public static final int ERROR_REDIRECT_URL = 1;
    public static final int ERROR_FETCH_M3U8 = 2;
    public static final int ERROR_PARSE_M3U8 = 3;
    public static final int ERROR_FETCH_TS = 4;
    public static final int ERROR_FETCH_DRM_KEY = 5;

    private OnErrorListener mErrorListener;

    private MediaProxyErrorInfoCollector() {

    }

    /**
     * Codes outside 1 to 5 fall back to the default name.
     */
    private String getErrorName(int errorCode)
    {
        String retName = "UNKNOWN ERROW";
        switch (errorCode) {
            case ERROR_REDIRECT_URL:
            {
                retName = "ERROR_REDIRECT_URL";
                break;
            }
            case ERROR_FETCH_M3U8:
            {
                retName = "ERROR_FETCH_M3U8";
                break;
            }
            case ERROR_PARSE_M3U8:
            {
                retName = "ERROR_PARSE_M3U8";
                break;
            }
            case ERROR_FETCH_TS:
            {
                retName = "ERROR_FETCH_TS";
                break;
            }
            case ERROR_FETCH_DRM_KEY:
            {
                retName = "ERROR_FETCH_DRM_KEY";
                break;
            }
            default:
                break;
        }
        return retName;
    }

    public static MediaProxyErrorInfoCollector instance() {
        return INSTANCE;
    }

    public void onError(String urlKey, String url, int errorCode) {
        onError(urlKey, url, errorCode, null);
    }

    /**
     * Reads the listener once into a local, so a concurrent setOnErrorListener cannot swap it
     * between the null check and the call. The listener gets an empty string for a missing detail,
     * while the log line receives detailInfo as passed.
     */
    public void onError(final String urlKey, final String url, final int errorCode, String detailInfo) {
        OnErrorListener listener = mErrorListener;
        if(listener != null) {
            listener.onError(urlKey, url, errorCode, TextUtils.isEmpty(detailInfo) ? "" : detailInfo);
        }

        // A key with no session in LiveSessionRegistry gets no log line, but the listener is still
        // told.
        LiveSession session = LiveSessionRegistry.getInstance().getSession(urlKey);
        if(session != null) {
            session.logError(String.format("%s %s %s %s", PlayerHelper.getCurrentTime(), url, getErrorName(errorCode), detailInfo));
        }
    }

    public synchronized void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public interface OnErrorListener {
        public void onError(String urlKey, String url, int errorcode, String info);
    }
}
