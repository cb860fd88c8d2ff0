/*
 * Drives the SDK through JobManager against a Loopback server in Robolectric's Android
 * environment, then checks the requests the server recorded and the state left behind. The tests
 * share static state. SystemInfo is set up before each test, while server URLs, the stored version
 * and the network seen by ConnectivityManager are set by the tests themselves and not restored.
 * Bodies are read as JSON, or as ISO-8859-1 text so that each byte keeps one character.
 */
package com.albetor.sdk.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.albetor.sdk.config.AuthState;
import com.albetor.sdk.config.ConnectionSettings;
import com.albetor.sdk.config.MatoConfig;
import com.albetor.sdk.config.ModeState;
import com.albetor.sdk.config.ProxyState;
import com.albetor.sdk.config.ReportTrigger;
import com.albetor.sdk.utils.DigestUtil;
import com.albetor.sdk.utils.FileUtil;
import com.albetor.sdk.utils.PreferenceStore;
import com.albetor.sdk.utils.SystemInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.zip.GZIPInputStream;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

/** One test per job of the config and log-report SDK, through JobManager as a caller uses it. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    /**
     * The package name the tests expect in every request, matched against the packageName field.
     */
    private static final String PKG = "com.zenterex.app";

    @Before
    public void handOverContext() {
        SystemInfo.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Against a server that always answers 500 with no body, the test expects three posts, the
     * failure callback and a check that has not passed.
     */
    @Test
    public void requestConfigPostsThreeTimesThenFails() throws Exception {
        try (Loopback server = new Loopback("", 500)) {
            MatoConfig.setAuthBaseUrl(server.url());
            MatoConfig.saveVersion("2.1");
            Loopback.Outcome outcome = new Loopback.Outcome();
            JobManager.getInstance().requestConfig(outcome);
            assertTrue(outcome.await());
            assertEquals("网络连接不成功，请检查网络", outcome.failure);
            assertFalse(AuthState.isAuthSucceed());
            assertEquals(3, server.requests.size());
            // The queue already holds three posts, so next() returns the first one without
            // waiting.
            String request = server.next();
            assertTrue(request.startsWith("/frontoffice/checkAuthority "));
            JSONObject json = new JSONObject(request.substring(request.indexOf(' ') + 1));
            assertEquals(PKG, json.getString("packageName"));
            assertEquals("2.1", json.getString("sdkVersion"));
            // authKey must be the digest of the timestamp sent in the same body followed by the
            // package name, written as 32 lower-case hex digits.
            assertEquals(DigestUtil.digest((json.getString("timestamp") + PKG).getBytes()), json.getString("authKey"));
            assertTrue(json.getString("authKey").matches("[0-9a-f]{32}"));
            for (String key : new String[] {"fingerPrint", "platform", "imei", "appVersion"}) {
                assertTrue(key, json.has(key));
            }
            assertTrue(json.getJSONObject("systemInfo").has("cpu"));
            assertTrue(json.getJSONObject("systemInfo").has("memory"));
            // the earlier failure's time is encrypted under the package name, which is too short a key
            assertFalse(json.has("authFailTime"));
        }
    }

    @Test
    public void dispatchWithoutPassedCheckSendsNothingAndStopsSchedules() throws Exception {
        // A non-empty access log is written first, so anything left unsent is not for lack of
        // data.
        Files.write(new File(SystemInfo.getFilesDir(), "access.log").toPath(), "GET /a\n".getBytes());
        // The scheduler field is static, so it is read and set with a null target.
        Field field = ReportScheduler.class.getDeclaredField("scheduler");
        field.setAccessible(true);
        try (Loopback server = new Loopback("{\"success\":true}", 200)) {
            ModeState.setServerUrl(server.url());
            ScheduledThreadPoolExecutor running = new ScheduledThreadPoolExecutor(1);
            field.set(null, running);
            // A LAUNCH dispatch with no passed check must shut down an executor that is already
            // running.
            JobManager.dispatch(ReportTrigger.LAUNCH, null, false);
            assertTrue(running.isShutdown());
            JobManager.dispatch(ReportTrigger.EXIT, null, false);
            JobManager.dispatch(ReportTrigger.REALTIME, null, false);
            // Polls up to 50 times at 100 ms, about 5 seconds in all, for the field to be cleared.
            for (int i = 0; i < 50 && field.get(null) != null; i++) {
                Thread.sleep(100);
            }
            assertNull(field.get(null));
            // A further 300 ms gives any late report time to reach the server before the queue is
            // checked to be empty.
            Thread.sleep(300);
            assertTrue(server.requests.isEmpty());

            running = new ScheduledThreadPoolExecutor(1);
            field.set(null, running);
            // stopReporting() must both shut down and clear a running scheduler.
            JobManager.stopReporting();
            assertTrue(running.isShutdown());
            assertNull(field.get(null));
        }
    }

    @Test
    public void checkPatchAsksForNdkVersionOnlyWhenFilesFolderIsOld() throws Exception {
        // The answer "{}" with status 200 is returned for any call, and the test checks only what
        // is sent.
        try (Loopback server = new Loopback("{}", 200)) {
            MatoConfig.setAuthBaseUrl(server.url());
            // Two calls are made with one change between them. The test expects exactly one
            // request in all: a checkNdkVersion post with ndkVersion 0 and appType 0.
            JobManager.getInstance().checkPatch();
            // 8 days in milliseconds: 8 × 24 × 3600 × 1000 = 691,200,000.
            SystemInfo.getFilesDir().setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
            JobManager.getInstance().checkPatch();
            String request = server.next();
            assertTrue(request.startsWith("/frontoffice/checkNdkVersion "));
            JSONObject json = new JSONObject(request.substring(request.indexOf(' ') + 1));
            assertEquals(PKG, json.getString("packageName"));
            assertEquals(0, json.getInt("ndkVersion"));
            assertEquals(0, json.getInt("appType"));
            assertEquals(DigestUtil.digest((json.getString("timestamp") + PKG).getBytes()), json.getString("authKey"));
            Thread.sleep(300);
            assertTrue(server.requests.isEmpty());
        }
    }

    @Test
    public void storedStateKeepsPlainVersionAndDropsEncryptedSaves() {
        MatoConfig.saveVersion("3.0");
        assertEquals("3.0", MatoConfig.getVersion());
        MatoConfig.saveConfig("{}");
        MatoConfig.saveFirstTime(false);
        MatoConfig.saveWsgSupport(1);
        MatoConfig.saveNdkVersion(7);
        MatoConfig.saveNextProxy(true);
        ProxyState.saveLastReport(true);
        AuthState.saveAuthFailTime(5L);
        // Only the version read back above matches its save. These reads must still give null,
        // true, -1, 0 and false.
        assertNull(MatoConfig.getConfig());
        assertTrue(MatoConfig.isFirstTime());
        assertEquals(-1, MatoConfig.getWsgSupport());
        assertEquals(0, MatoConfig.getNdkVersion());
        assertFalse(MatoConfig.isNextProxy());
        assertFalse(ProxyState.isLastReportSucceed());
        assertFalse(AuthState.hasAuthFailTime());
        // Called twice to show that the first call does not use up the true answer.
        assertTrue(MatoConfig.isAbsoluteFirstTime());
        assertTrue(MatoConfig.isAbsoluteFirstTime());
        // No value may be stored under "ndk_ver" after saveNdkVersion(7).
        assertEquals("", PreferenceStore.getString("ndk_ver", ""));
    }

    /**
     * Makes Robolectric's ConnectivityManager report a connected network of the given type and
     * subtype.
     */
    private static void onNetwork(int type, int subtype) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void currentSettingsFollowNetworkType() {
        onNetwork(ConnectivityManager.TYPE_WIFI, 0);
        // assertSame checks for the very same settings object, not for equal content.
        assertSame(MatoConfig.getSettings("wifi"), MatoConfig.getCurrentSettings());
        onNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertSame(MatoConfig.getSettings("_4g"), MatoConfig.getCurrentSettings());
        onNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertSame(MatoConfig.getSettings("_2g"), MatoConfig.getCurrentSettings());
        onNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_1xRTT);
        assertSame(MatoConfig.getSettings("_2g"), MatoConfig.getCurrentSettings());
        onNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA);
        assertSame(MatoConfig.getSettings("_3g"), MatoConfig.getCurrentSettings());
        // With no active network, and for an unknown key such as "5g", the _3g settings are used.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        assertSame(MatoConfig.getSettings("_3g"), MatoConfig.getCurrentSettings());
        assertSame(MatoConfig.getSettings("_3g"), MatoConfig.getSettings("5g"));

        ConnectionSettings settings = new ConnectionSettings();
        // Expected weights for network types 0 to 4. A type is valid exactly when its weight is
        // non-zero.
        int[] weights = {0, 1, 3, 5, 0};
        for (int type = 0; type <= 4; type++) {
            settings.setNetworkType(type);
            assertEquals(weights[type], settings.getNetworkWeight());
            assertEquals(weights[type] != 0, settings.isNetworkTypeValid());
        }
    }

    @Test
    public void accessLogIsGzippedIntoMultipartReport() throws Exception {
        File log = new File(SystemInfo.getFilesDir(), "access.log");
        log.delete();
        // A missing log file and an empty log file must both give null rather than an empty
        // archive.
        assertNull(FileUtil.readCompressedAccessLog());
        Files.write(log.toPath(), new byte[0]);
        assertNull(FileUtil.readCompressedAccessLog());
        byte[] text = "GET /a 200\nGET /b 404\n".getBytes();
        Files.write(log.toPath(), text);
        byte[] gz = FileUtil.readCompressedAccessLog();
        // Unzipping the result must give back the exact log bytes.
        assertArrayEquals(text, new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes());

        onNetwork(ConnectivityManager.TYPE_WIFI, 0);
        // The report is built with WIFI as the active network, which the networkType part must
        // show.
        MultipartEntity entity = (MultipartEntity) new LogReportTask(null, gz, true).buildEntity();
        long length = entity.getContentLength();
        byte[] body = EntityUtils.toByteArray(entity);
        // The declared content length must equal the number of bytes the entity actually writes.
        assertEquals(length, body.length);
        String s = new String(body, StandardCharsets.ISO_8859_1);
        // The boundary is taken from the Content-Type so the expected text can be built from it.
        String boundary = entity.getContentType().getValue().split("boundary=", -1)[1];
        assertFalse(boundary.isEmpty());
        assertTrue(s.startsWith("--" + boundary + "\r\nContent-Disposition: form-data; name=\""));
        assertTrue(s.contains("name=\"packageName\"\r\n\r\n" + PKG + "\r\n"));
        assertTrue(s.contains("name=\"networkType\"\r\n\r\nWIFI\r\n"));
        assertTrue(s.contains("name=\"viaProxy\"\r\n\r\ntrue\r\n"));
        assertTrue(s.contains("name=\"codec\"\r\n\r\ngzip\r\n"));
        for (String key : new String[] {"imei", "carrier", "serviceType", "timestamp", "authKey", "platform",
                "appVersion", "cpu", "memory", "resolution", "sdkVersion", "type"}) {
            assertTrue(key, s.contains("name=\"" + key + "\"\r\n"));
        }
        // The gzip file is the last part: its bytes, then CRLF and the closing boundary with two
        // trailing dashes.
        assertTrue(s.endsWith("name=\"filename\"; filename=\"accesslog.gzip\"\r\n"
                + "Content-Type: application/octet-stream\r\nContent-Transfer-Encoding: binary\r\n\r\n"
                + new String(gz, StandardCharsets.ISO_8859_1) + "\r\n--" + boundary + "--\r\n"));

        // a part that is not the last is followed by a boundary before the next one
        MultipartEntity parts = new MultipartEntity();
        parts.addBytes("a", "a.bin", new byte[] {'x'}, false);
        parts.addText("k", "v");
        boundary = parts.getContentType().getValue().split("boundary=", -1)[1];
        assertTrue(new String(EntityUtils.toByteArray(parts), StandardCharsets.ISO_8859_1)
                .contains("x\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"k\"\r\n\r\nv\r\n"));
    }
}
