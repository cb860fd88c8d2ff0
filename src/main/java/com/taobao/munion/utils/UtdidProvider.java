/*
 * Supplies the utdid through IdProvider from one lazily created instance. Each getUtdid call
 * repeats the lookup the request classes use, with AppContext's Context.
 */
package com.taobao.munion.utils;

import com.taobao.munion.common.AppContext;

public class UtdidProvider implements IdProvider {
    private static UtdidProvider instance = null;

    public static UtdidProvider getInstance() {
        if (instance == null) {
            instance = new UtdidProvider();
        }
        return instance;
    }

    private UtdidProvider() {
    }

    @Override
    public String getUtdid() {
        return com.umeng.newxp.common.b.a.a(AppContext.getInstance().getContext()).a();
    }

}
