/*
 * Checks the parameter lists built by ServiceRequest (from an ExchangeDataService) and
 * WaterfallRequest (from an AdSlot and RequestOptions) on a Robolectric device whose IMEI,
 * carrier, permission, manifest metadata and active network are set up here. Each test builds a
 * request, reads getParams through the params map or as a raw list, and checks slot, channel,
 * keyword and session fields, how slot action parameters are parsed, the slot id and app key
 * fallback, and the network access fields. assertDeviceFields holds the device facts that both
 * request types must carry.
 */
package com.taobao.munion.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.taobao.munion.common.AppContext;
import com.taobao.munion.model.AdSlot;
import com.taobao.munion.model.RequestOptions;
import com.taobao.munion.net.BaseRequest;
import com.taobao.munion.utils.UtdidProvider;
import com.umeng.newxp.controller.ExchangeDataService;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setContext(app);
        // Without READ_PHONE_STATE the device id set just below could not be read back as
        // device_id.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("123456789012345");
        shadowOf(tm).setNetworkOperatorName("CarrierX");
    }

    private void setMetaData(String key, String value) {
        Bundle md = new Bundle();
        md.putString(key, value);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = md;
    }

    /**
     * A map keeps only the last value of a repeated name, so order and duplicate checks use
     * getParams directly.
     */
    private static Map<String, String> params(BaseRequest r) {
        Map<String, String> map = new HashMap<String, String>();
        for (NameValuePair p : r.getParams()) {
            map.put(p.getName(), p.getValue());
        }
        return map;
    }

    private void assertDeviceFields(Map<String, String> p) {
        assertEquals(UtdidProvider.getInstance().getUtdid(), p.get("utdid"));
        assertEquals("123456789012345", p.get("device_id"));
        assertEquals("58b9b9268acaef64ac6a80b0543357e6", p.get("idmd5"));
        assertEquals(Build.MODEL, p.get("device_model"));
        assertEquals("android", p.get("os"));
        assertEquals(Build.VERSION.RELEASE, p.get("os_version"));
        // language must match the configuration locale; locale, timezone and cpu are only checked
        // for presence.
        assertEquals(app.getResources().getConfiguration().locale.toString(), p.get("language"));
        assertTrue(p.containsKey("locale") && p.containsKey("timezone") && p.containsKey("cpu"));
        // Resolution is two pixel counts joined by '*', as in "1920*1080".
        assertTrue(p.get("resolution").matches("\\d+\\*\\d+"));
        assertTrue(p.containsKey("access"));
        assertTrue(p.get("date").matches("\\d{4}-\\d\\d-\\d\\d"));
        assertTrue(p.get("time").matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(Build.MANUFACTURER, p.get("brand"));
        // adnm is the test application's package name, and apvc its version code.
        assertEquals("com.zenterex.app", p.get("adnm"));
        assertEquals("0", p.get("apvc"));
    }

    @Test
    public void serviceRequestHoldsSlotAndDeviceParams() {
        setMetaData("UMENG_CHANNEL", "web");
        ExchangeDataService s = new ExchangeDataService("slot9");
        s.layoutType = 6;
        s.setKeywords(" tv ");
        s.slot_act_params = "a=1&b=2";
        s.sessionId = "sid1";
        s.psid = "p1";
        ServiceRequest r = new ServiceRequest(s);
        List<NameValuePair> list = r.getParams();
        // The list order matters: sdk_version comes first and protocol_version second.
        assertEquals("sdk_version", list.get(0).getName());
        assertEquals("protocol_version", list.get(1).getName());
        Map<String, String> p = params(r);
        assertEquals("slot9", p.get("slot_id"));
        // With a slot id present, app_key is left out.
        assertFalse(p.containsKey("app_key"));
        assertEquals("web", p.get("channel"));
        assertEquals("6", p.get("layout_type"));
        // Keywords are trimmed, so " tv " is sent as "tv".
        assertEquals("tv", p.get("keywords"));
        // slot_act_params "a=1&b=2" is split into separate parameters a and b.
        assertEquals("1", p.get("a"));
        assertEquals("2", p.get("b"));
        assertEquals("sid1", p.get("sid"));
        assertEquals("p1", p.get("psid"));
        assertEquals("0", p.get("req_imgs"));
        assertEquals("1", p.get("req_desc"));
        assertEquals("itemlist", p.get("resource_type"));
        assertEquals("0", p.get("landing_type"));
        assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(), p.get("apnm"));
        assertDeviceFields(p);
        // ServiceRequest sends no template; WaterfallRequest sends "waterfall".
        assertFalse(p.containsKey("template"));
    }

    @Test
    public void waterfallRequestAddsUrlParamsTemplateAndCarrier() {
        AdSlot slot = new AdSlot("slot7", 3);
        slot.slotActParams = "k=v";
        slot.psid = "p2";
        // Going by the checks below, the RequestOptions arguments are the keywords, the URL
        // parameters and the session id.
        WaterfallRequest r = new WaterfallRequest(slot, new RequestOptions("news", "x=1&y=2", "s2"));
        Map<String, String> p = params(r);
        assertEquals("slot7", p.get("slot_id"));
        assertEquals("3", p.get("layout_type"));
        assertEquals("news", p.get("keywords"));
        assertEquals("v", p.get("k"));
        // Unlike slotActParams, url_params stays one raw value and is not split into x and y.
        assertEquals("x=1&y=2", p.get("url_params"));
        assertFalse(p.containsKey("x"));
        assertEquals("s2", p.get("sid"));
        assertEquals("p2", p.get("psid"));
        assertEquals("waterfall", p.get("template"));
        // The carrier comes from the operator name set in setUp; only this request type is checked
        // for it.
        assertEquals("CarrierX", p.get("carrier"));
        assertDeviceFields(p);
    }

    @Test
    public void slotActParamsKeepOnlyWellFormedPairsLastValueWinning() {
        ExchangeDataService s = new ExchangeDataService("slot1");
        // Trace: "a=1" and "e=5" are kept; "b=2=3" (three parts), "c=" (empty value) and "d" (no
        // '=') are dropped; "a=6" replaces "a=1".
        s.slot_act_params = "a=1&b=2=3&c=&d&e=5&a=6";
        // Counting over the raw list shows that "a" is sent once, not twice.
        int count = 0;
        for (NameValuePair p : new ServiceRequest(s).getParams()) {
            if (p.getName().equals("a")) {
                count++;
                assertEquals("6", p.getValue());
            }
        }
        assertEquals(1, count);
        Map<String, String> p = params(new ServiceRequest(s));
        assertEquals("5", p.get("e"));
        assertFalse(p.containsKey("b") || p.containsKey("c") || p.containsKey("d"));
    }

    @Test
    public void slotIdFallsBackToAppKeyThenToNeither() {
        setMetaData("UMENG_APPKEY", "key1");
        // An empty slot id falls back to the UMENG_APPKEY metadata as app_key, and slot_id is left
        // out.
        Map<String, String> p = params(new ServiceRequest(new ExchangeDataService("")));
        assertEquals("key1", p.get("app_key"));
        assertFalse(p.containsKey("slot_id"));

        setMetaData("UMENG_CHANNEL", "web");
        // A null slot id with no app key in the metadata sends neither field, yet the channel and
        // device fields are still built.
        p = params(new ServiceRequest(new ExchangeDataService(null)));
        assertFalse(p.containsKey("app_key") || p.containsKey("slot_id"));
        assertEquals("web", p.get("channel"));
        assertTrue(p.containsKey("date"));
    }

    @Test
    public void accessSubtypeOnlyForMobile() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile UMTS network gives access "2G/3G" plus an access_subtype.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true,
                NetworkInfo.State.CONNECTED));
        Map<String, String> p = params(new ServiceRequest(new ExchangeDataService("s")));
        assertEquals("2G/3G", p.get("access"));
        assertTrue(p.containsKey("access_subtype"));

        // On Wi-Fi, access_subtype is left out.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        p = params(new ServiceRequest(new ExchangeDataService("s")));
        assertEquals("Wi-Fi", p.get("access"));
        assertFalse(p.containsKey("access_subtype"));
    }
}
