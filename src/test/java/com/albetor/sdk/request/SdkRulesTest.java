/*
 * Two tests, both working on shared static configuration. One posts the licence check to a
 * Loopback server and reads the stored result. The other feeds ConfigParser a JSON object, reads
 * every value back, and then puts the changed modes back.
 */
package com.albetor.sdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.albetor.sdk.config.AuthState;
import com.albetor.sdk.config.MatoConfig;
import com.albetor.sdk.config.ModeState;
import com.albetor.sdk.utils.ConfigParser;
import com.albetor.sdk.utils.PreferenceStore;
import com.albetor.sdk.utils.SystemInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the SDK's jobs rest on: the licence check, retries, the server's configuration keys. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    @Before
    public void handOverContext() {
        SystemInfo.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void emptyOrBrokenStoreAndAnyServerAnswerLeaveTheCheckFailed() throws Exception {
        assertFalse(AuthState.isAuthSucceed());
        // A stored value that cannot be read must still count as not passed.
        PreferenceStore.putString("auth_result", "not a stored result");
        assertFalse(AuthState.isAuthSucceed());
        assertFalse(AuthState.isAppNameError());

        // a failed try is retried; the answer that then comes is not readable here, so the check fails
        try (Loopback server = new Loopback("{\"success\":true}", 500, 200)) {
            MatoConfig.setAuthBaseUrl(server.url());
            Loopback.Outcome outcome = new Loopback.Outcome();
            JobManager.getInstance().requestConfig(outcome);
            // await() succeeding while both fields stay null means a callback was called with a
            // null message.
            assertTrue(outcome.await());
            // Two requests: the 500 answer is retried once and the 200 answer ends the tries.
            assertEquals(2, server.requests.size());
            assertNull(outcome.success);
            assertNull(outcome.failure);
            assertFalse(AuthState.isAuthSucceed());
            assertNull(MatoConfig.getConfig());
        }
    }

    @Test
    public void configParserAppliesServerKeysAndKeepsMissingOnes() throws Exception {
        // The port is read first because the JSON has no port key, so the port must come back
        // unchanged.
        int port = MatoConfig.getProxyPort();
        ConfigParser.getInstance().parseConfig(new JSONObject("{\"mode\":2,\"host\":\"h\",\"proxyAddress\":\"tmp\","
                + "\"serverName\":\"s\",\"allowed\":false,\"checkEnabled\":false,\"retryEnabled\":false,"
                + "\"report\":{\"mode\":1,\"threshold\":25,\"serverUrl\":\"http://127.0.0.1:1/log\"},"
                + "\"_4g\":{\"networkType\":3,\"host\":\"p4\",\"timeout\":900,\"retryCount\":4,\"active\":true}}"));
        assertTrue(MatoConfig.isModeTwo());
        assertEquals("h", MatoConfig.getHost());
        assertEquals("tmp", MatoConfig.getProxyAddress());
        assertEquals("s", MatoConfig.getServerName());
        assertEquals(port, MatoConfig.getProxyPort());
        assertFalse(MatoConfig.isAllowed() || MatoConfig.isCheckEnabled() || MatoConfig.isRetryEnabled());
        // report.mode 1 sets ModeState's mode, and threshold and serverUrl come from the same
        // report object.
        assertTrue(ModeState.isModeOne());
        assertEquals(25, ModeState.getThreshold());
        assertEquals("http://127.0.0.1:1/log", ModeState.getServerUrl());
        assertEquals("p4", MatoConfig.getSettings("_4g").getHost());
        // networkType 3 is given the weight 5, matching the weight table checked in SdkJobsTest.
        assertEquals(5, MatoConfig.getSettings("_4g").getNetworkWeight());
        assertEquals(900, MatoConfig.getSettings("_4g").getTimeout());
        assertEquals(4, MatoConfig.getSettings("_4g").getRetryCount());
        assertTrue(MatoConfig.getSettings("_4g").isActive());
        // _2g is not in the JSON, so its host keeps its earlier value.
        assertEquals("proxy.example", MatoConfig.getSettings("_2g").getHost());
        // Resets the values this parse changed, because they are static and would otherwise carry
        // into other tests of the same run.
        MatoConfig.setMode(0);
        MatoConfig.setProxyAddress(null);
        ModeState.setMode(2);
    }
}
