/*
 * Checks DeviceUtils against a Robolectric device whose telephony, Wi-Fi and screen are set per
 * test: IMEI and IMSI are stripped of spaces, padded to 15 characters and kept after the first
 * read; a missing IMSI is generated; a MAC address that reads empty falls back to the one stored
 * earlier; and screen size, density, serial, package info and IP address are read. AppContext must
 * hold the application first, since setUp registers it there.
 */
package com.taobao.munion.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.taobao.munion.common.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private Application app;
    private TelephonyManager tm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setContext(app);
        // READ_PHONE_STATE lets the device and subscriber ids set below be read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void imeiAndImsiArePaddedAndCached() {
        shadowOf(tm).setDeviceId("12345");
        // "12345" is five digits, so ten leading zeros pad it to 15.
        assertEquals("000000000012345", DeviceUtils.getImei());
        shadowOf(tm).setDeviceId("99999");
        // The changed id is ignored; the first value read is kept.
        assertEquals("000000000012345", DeviceUtils.getImei());

        shadowOf(tm).setSubscriberId("4600 1234");
        // The space is removed, so "4600 1234" becomes "46001234" (eight digits) with seven
        // leading zeros.
        assertEquals("000000046001234", DeviceUtils.getImsi());
        shadowOf(tm).setSubscriberId("77");
        assertEquals("000000046001234", DeviceUtils.getImsi());
    }

    @Test
    public void paddingKeepsLongIdsAndGeneratesOneWhenMissing() {
        shadowOf(tm).setDeviceId("1234 5678 9012 3456 7");
        // After spaces go, 17 digits remain; ids longer than 15 are kept whole, not cut.
        assertEquals("12345678901234567", DeviceUtils.getImei());

        shadowOf(tm).setSubscriberId(null);
        // With no IMSI, 15 characters are generated: five digits, the first six characters of the
        // model without spaces (zero-padded), then four lower-case hex digits.
        String imsi = DeviceUtils.getImsi();
        assertEquals(15, imsi.length());
        String model = (Build.MODEL.replaceAll(" ", "") + "000000").substring(0, 6);
        assertEquals(model, imsi.substring(5, 11));
        assertTrue(imsi.substring(0, 5).matches("\\d{5}") && imsi.substring(11).matches("[0-9a-f]{4}"));
    }

    @Test
    public void macAddressFallsBackToTheStoredOne() {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf(wm).setConnectionInfo(info);
        assertEquals("aa:bb:cc:dd:ee:ff", DeviceUtils.getMacAddress());
        shadowOf(info).setMacAddress("");
        // An empty MAC from the Wi-Fi info falls back to the address stored by the earlier call.
        assertEquals("aa:bb:cc:dd:ee:ff", DeviceUtils.getMacAddress());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void screenAndDeviceFactsAreRead() throws Exception {
        assertEquals(360, DeviceUtils.getScreenWidthDp());
        assertEquals(3.0f, DeviceUtils.getDensity(), 0.001f);
        assertEquals(Math.hypot(1080 / 480.0, 1920 / 480.0), DeviceUtils.getScreenDiagonal(), 0.05);
        assertNotNull(DeviceUtils.getSerialNumber());
        assertEquals("com.zenterex.app", DeviceUtils.getPackageInfo().packageName);
        String ip = DeviceUtils.getIpAddress();
        // The IP address may be null; when there is one, it must not be a loopback address.
        if (ip != null) {
            assertFalse(InetAddress.getByName(ip).isLoopbackAddress());
        }
    }
}
