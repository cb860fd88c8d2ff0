// Stand-in for the Umeng ad SDK's constants (an ad service SDK that is not available here).
package com.umeng.newxp.common;

public class ExchangeConstants {
    public static final String sdk_version = "1.0";
    public static final String protocol_version = "1.0";
    public static final String LOG_TAG = "ExchangeSDK";
    /** Whether the detail page (and so item images) is asked for. */
    public static boolean DETAIL_PAGE = false;
}
