/*
 * Builds M3U8 and DRM-key URLs that point at this device's network address instead of loopback,
 * adding isRemote=true so the handlers look the session up in the remote registry.
 */
package com.lanvezo.aplayer.httpservice;

import android.text.TextUtils;

import com.lanvezo.aplayer.net.PlayerHelper;

public class RemoteUrlBuilder {
    /**
     * Only buildRemoteM3u8Url refreshes this value. The other two builders reuse the cached host,
     * so that call must come first or they format the host as the text null.
     */
    private static String host;

    /**
     * Returns null when no local address is found.
     */
    public static String buildRemoteM3u8Url(String sessionID) {
        refreshHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }

        return String.format("http://%s:%d%s?%s=%s&%s=%s",
                host,
                PortManager.getInstance().getPort(),
                "/requestM3U8.m3u8", "sessionID", sessionID,
                "isRemote", true);
    }

    public static String buildRemoteBandwidthM3u8Url(String sessionID, int bandwidthIndex) {
        return String.format("http://%s:%d%s?%s=%s&%s=%d&%s=%s",
                host,
                PortManager.getInstance().getPort(),
                "/requestM3U8.m3u8", "sessionID", sessionID,
                "bandwidthIndex", bandwidthIndex,
                "isRemote", true);
    }

    public static String buildRemoteDrmKeyUrl(String sessionID, String keyID) {

        return String.format("http://%s:%d%s?%s=%s&%s=%s&%s=%s",
                host,
                PortManager.getInstance().getPort(),
                "/requestDRMKey", "sessionID", sessionID,
                "drmKeyID", keyID,
                "isRemote", true);
    }

    private static void refreshHost() {
        host = PlayerHelper.getLocalIpAddress();
    }
}
