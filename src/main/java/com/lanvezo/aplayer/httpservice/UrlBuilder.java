/*
 * Builds loopback URLs for the local server's M3U8, TS and DRM-key paths. Each reads the port
 * PortManager last found, which is 7000 before any search.
 */
package com.lanvezo.aplayer.httpservice;

/**
 * URL构造器
 *
 */
public class UrlBuilder {
    public static String buildM3u8Url(String sessionId) {
        return String.format("http://127.0.0.1:%d%s?%s=%s",
                PortManager.getInstance().getPort(),
                "/requestM3U8.m3u8", "sessionID", sessionId);
    }

    /**
     * With bandwidthIndex present, M3u8Handler returns that variant's playlist rather than the
     * master.
     */
    public static String buildBandwidthM3u8Url(String sessionId, int bandwidthIndex) {
        return String.format("http://127.0.0.1:%d%s?%s=%s&%s=%d",
                PortManager.getInstance().getPort(),
                "/requestM3U8.m3u8", "sessionID", sessionId,
                "bandwidthIndex", bandwidthIndex);
    }

    public static String buildBandwidthTsUrl(String sessionId, int bandwidthIndex, int sequence) {
        return String.format("http://127.0.0.1:%d%s?%s=%s&%s=%d&%s=%d",
                PortManager.getInstance().getPort(),
                "/requestTS", "sessionID", sessionId,
                "bandwidthIndex", bandwidthIndex,
                "sequence", sequence);
    }

    public static String buildDrmKeyUrl(String sessionId, String keyID) {
        return String.format("http://127.0.0.1:%d%s?%s=%s&%s=%s",
                PortManager.getInstance().getPort(),
                "/requestDRMKey", "sessionID", sessionId,
                "drmKeyID", keyID);
    }

    public static String buildTsUrl(String sessionId, int sequence) {
        return String.format("http://127.0.0.1:%d%s?%s=%s&%s=%d",
                PortManager.getInstance().getPort(), "/requestTS",
                "sessionID", sessionId,
                "sequence", sequence);
    }

}
