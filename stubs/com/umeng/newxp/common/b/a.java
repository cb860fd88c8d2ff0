// Stand-in for the Umeng ad SDK's utdid (device id) helper (an ad service SDK that is not
// available here): a random id made once and kept in the app's preferences.
package com.umeng.newxp.common.b;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class a {
    private final String utdid;

    private a(String utdid) {
        this.utdid = utdid;
    }

    public static a a(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("utdid", 0);
        String id = prefs.getString("utdid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("utdid", id).commit();
        }
        return new a(id);
    }

    public String a() {
        return utdid;
    }
}
