/*
 * Periodic check that ReportScheduler.startRealtime runs every two seconds. Each run either
 * cancels the whole schedule or, once the access log holds enough lines, queues an upload through
 * JobManager.enqueue. The schedule keeps going only while auth has succeeded, the last-report flag
 * is false, the mode is mode two and the line limit is nonzero. Every other state shuts the
 * scheduler down, and only a new startRealtime call starts it again.
 */
package com.albetor.sdk.request;

import com.albetor.sdk.config.AuthState;
import com.albetor.sdk.config.ModeState;
import com.albetor.sdk.config.ProxyState;
import com.albetor.sdk.utils.FileUtil;
import com.albetor.sdk.utils.Logger;

/**
 * 定时上报任务
 * @see java.util.concurrent.ScheduledThreadPoolExecutor#scheduleAtFixedRate(Runnable, long, long, java.util.concurrent.TimeUnit)
 */
final class ReportCheckTask implements Runnable {

    private final ResultCallback callback;
    private final boolean viaProxy;

    ReportCheckTask(ResultCallback callback, boolean viaProxy) {
        this.callback = callback;
        this.viaProxy = viaProxy;
    }

    // 仅 realtime 类型会调用
    @Override
    public final void run() {
        try {
            if (AuthState.isAuthSucceed() && !ProxyState.isLastReportSucceed()) {
                // Outside mode two the schedule cancels itself on its first run that passes the
                // checks above.
                if (!ModeState.isModeTwo()) {
                    ReportScheduler.cancelScheduled();
                } else {
                    int lineLimit = ProxyState.getReportLineLimit();
                    // A line limit of 0 also cancels the schedule.
                    if (lineLimit == 0) {
                        ReportScheduler.cancelScheduled();
                    } else {
                        FileUtil.readLogLines();
                        Logger.info("JobManager", "the number of report is:" + lineLimit);
                        if (FileUtil.isLineLimitReached(lineLimit)) {
                            // The same conditions are checked again right before compressing,
                            // since readLogLines ran in between.
                            if (AuthState.isAuthSucceed() && !ProxyState.isLastReportSucceed()) {
                                byte[] data = FileUtil.getCompressedLog();

                                // A null compressed log skips the upload, and the schedule stays
                                // active.
                                if (data != null) {
                                    JobManager.enqueue(callback, data, viaProxy);
                                }
                            }
                        }
                    }
                }
            } else {
                ReportScheduler.cancelScheduled();
            }
        } catch (Throwable e) {
        }
    }
}
