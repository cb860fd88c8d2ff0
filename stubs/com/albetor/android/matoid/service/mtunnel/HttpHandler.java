// Stand-in for the SDK's native tunnel service (mtunnel), which is not part of this source:
// only the version query that JobManager.checkPatch makes. No native library is loaded here,
// so there is no version to report.
package com.albetor.android.matoid.service.mtunnel;

public final class HttpHandler {

    private HttpHandler() {
    }

    /** The native library's version; 0, as none is loaded. */
    public static int getNdkVersion() {
        return 0;
    }
}
