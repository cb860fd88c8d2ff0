package com.taobao.munion.net;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of an ad request, kept in the order they were added.
 */
public class BaseRequest {
    private final List<NameValuePair> params = new ArrayList<NameValuePair>();
    private boolean prepared;

    protected void addParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    protected void addParam(String name, int value) {
        addParam(name, String.valueOf(value));
    }

    protected void addParam(String name, long value) {
        addParam(name, String.valueOf(value));
    }

    /**
     * Called once, before the parameters are first read.
     */
    protected void onPrepare() {
    }

    public List<NameValuePair> getParams() {
        if (!prepared) {
            // Set before onPrepare, so a getParams call from inside it does not run it again.
            prepared = true;
            onPrepare();
        }
        // Returns the live list. Parameters added in onPrepare come after earlier ones, and
        // repeated names are all kept.
        return params;
    }
}
