/*
 * Holds at most one real-time schedule and performs one-off uploads for the launch and exit
 * triggers. startRealtime replaces any existing schedule with a single-thread executor that runs
 * ReportCheckTask every 2000 ms, starting at once. startLaunch and startExit cancel that schedule
 * and then upload the pending log once. The scheduler field is shared with ReportCheckTask, which
 * cancels through cancelScheduled, and the synchronized methods guard it.
 */
package com.albetor.sdk.request;

import com.albetor.sdk.utils.FileUtil;
import com.albetor.sdk.utils.Logger;
import com.albetor.sdk.config.AuthState;
import com.albetor.sdk.config.ProxyState;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ReportScheduler {

    private static ScheduledThreadPoolExecutor scheduler = null;

    private ReportScheduler() { }

    public static void stopSafely() {
        try {
            cancelScheduled();
        } catch (Throwable e) {
        }
    }

    public static void startLaunch(ResultCallback callback, boolean viaProxy) {
        reportPending(callback, viaProxy);
    }

    public static void startExit(ResultCallback callback, boolean viaProxy) {
        reportPending(callback, viaProxy);
    }

    static synchronized void cancelScheduled() {
         if (scheduler != null) {
             // shutdown lets a running check finish, while the policies set in startRealtime drop
             // the queued runs; clearing the field lets the next startRealtime build a fresh
             // executor.
             scheduler.shutdown();
             scheduler = null;
         }
     }

    public static synchronized void startRealtime(ResultCallback callback, boolean viaProxy) {
        cancelScheduled();
        FileUtil.reset();
        scheduler = new ScheduledThreadPoolExecutor(1);
        // With both policies false, no delayed or periodic run fires after shutdown.
        scheduler.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        scheduler.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        // Initial delay 0 runs the first check immediately; at a fixed rate on one thread, runs
        // never overlap, and a slow run only delays the next one.
        scheduler.scheduleAtFixedRate(new ReportCheckTask(callback, viaProxy),
                0L, 2000L, TimeUnit.MILLISECONDS);
    }

    private static void reportPending(ResultCallback callback, boolean viaProxy) {
        try {
            cancelScheduled();
            if (AuthState.isAuthSucceed() && !ProxyState.isLastReportSucceed()) {
                int lineLimit = ProxyState.getReportLineLimit();
                // A limit of 0 sends nothing, -1 sends the whole compressed access log, and any
                // other value sends that many lines, so 500 calls readLinesCompressed(500).
                if (lineLimit != 0) {
                    byte[] data;
                    if (lineLimit == -1) {
                        data = FileUtil.readCompressedAccessLog(); // 收集日志内容
                    } else {
                        data = FileUtil.readLinesCompressed(lineLimit);
                    }
                    if (data != null) {
                        Logger.info("JobManager", "accesslog not null and begin to report log");
                        JobManager.enqueue(callback, data, viaProxy);
                    }
                }
            }
        } catch (Throwable e) { }
    }

}
