// Stand-in for the Umeng ad SDK's log helper (an ad service SDK that is not available here).
package com.umeng.common.ufp;

public class Log {
    public static void b(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }
}
