/*
 * Checks that the access log store keys rows by video code plus start time. Adding or updating an
 * existing key replaces the row, updating a missing key inserts it, and an empty code is refused.
 * The rows helper flattens a query into "code/start/segments " strings, so content and order are
 * compared in one assertion.
 */
package com.lanvezo.player.vlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvezo.player.vlc.accesslog.AccessLog;
import com.lanvezo.player.vlc.accesslog.AccessLogDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccessLogDatabaseTest {

    @Test
    public void keepsOneRowPerVideoCodeAndStartTime() {
        AccessLogDatabase db = AccessLogDatabase.getDatabase(RuntimeEnvironment.getApplication());
        // Clearing first makes the expected rows independent of anything stored before this test.
        db.deleteAllLogs();
        AccessLog first = log("OTT1", 1, "a");
        assertTrue(db.addLog(first));
        // Adding the same code and start time twice still returns true, and only one row results.
        assertTrue(db.addLog(first));
        db.addLog(log("OTT1", 2, "b"));
        // An empty video code makes addLog return false.
        assertFalse(db.addLog(log("", 3, "c")));
        first.setSegmentsInfo("a2");
        assertTrue(db.updateLog(first));
        // Updating a key that has no row returns true, and the row then appears in the listing.
        assertTrue(db.updateLog(log("OTT2", 1, "d")));
        // The expected string also fixes the order queryLogList returns: OTT1/1, then OTT1/2, then
        // OTT2/1.
        assertEquals("OTT1/1/a2 OTT1/2/b OTT2/1/d ", rows(db));

        // Deleting by log removes only the row whose code and start match.
        db.deleteLog(first);
        assertEquals("OTT1/2/b OTT2/1/d ", rows(db));
        db.deleteAllLogs();
        assertEquals("", rows(db));
    }

    private static AccessLog log(String code, long start, String segments) {
        AccessLog log = new AccessLog();
        log.setVideoCode(code);
        log.setStartCollectTime(start);
        log.setSegmentsInfo(segments);
        return log;
    }

    private static String rows(AccessLogDatabase db) {
        StringBuilder sb = new StringBuilder();
        for (AccessLog log : db.queryLogList()) {
            sb.append(log.getVideoCode()).append('/').append(log.getStartCollectTime()).append('/')
                    .append(log.getSegmentsInfo()).append(' ');
        }
        return sb.toString();
    }
}
