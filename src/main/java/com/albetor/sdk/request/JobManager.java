/*
 * Routes reporting triggers to ReportScheduler and runs request tasks on one cached thread pool
 * owned by a lazily created singleton. dispatch, enqueue and stopReporting are static;
 * requestConfig and checkPatch are instance methods. Every path that sends a request ends in
 * submit, so each RequestTask, with its blocking tries and sleeps, runs on a pool thread rather
 * than on the caller's thread.
 */
package com.albetor.sdk.request;

import com.albetor.android.matoid.service.mtunnel.HttpHandler;
import com.albetor.sdk.config.MatoConfig;
import com.albetor.sdk.config.ProxyState;
import com.albetor.sdk.config.ReportTrigger;
import com.albetor.sdk.utils.FileUtil;
import com.albetor.sdk.utils.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 事件处理中心
 */
public final class JobManager {

    private static JobManager instance;
    /**
     * A cached pool starts a new thread whenever no idle one is free, with no upper bound, and
     * reuses idle threads.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();  // 线程池
    private static final String TAG = "JobManager";

    private JobManager() {
    }

    /**
     * synchronized so concurrent first calls still create only one instance and one pool.
     */
    public static synchronized JobManager getInstance() {
        if (instance == null) {
            instance = new JobManager();
        }
        return instance;
    }

    /**
     * 事件分发处理
     * @param what
     * @param callback
     * @param viaProxy
     */
    public static void dispatch(ReportTrigger what, ResultCallback callback, boolean viaProxy) {
        // Any trigger other than these three is ignored.
        if (what == ReportTrigger.EXIT) {
            ReportScheduler.startExit(callback, viaProxy);
        } else if (what == ReportTrigger.LAUNCH) {
            ReportScheduler.startLaunch(callback, viaProxy);
        } else if (what == ReportTrigger.REALTIME) {
            ReportScheduler.startRealtime(callback, viaProxy);
        }
    }

    /**
     * 提交任务到线程池
     * @param task 提交任务（Runnable）
     */
	private void submit(RequestTask task) {
        executor.execute(task);
    }

    /**
     * 提交上报任务
     */
    static void enqueue(ResultCallback callback, byte[] gzData, boolean viaProxy) {
        // The proxy state flag is saved as true before the upload is even queued, whatever its
        // outcome; LogReportTask.onResponse does not change it.
        ProxyState.saveLastReport(true);
        LogReportTask task = new LogReportTask(callback, gzData, viaProxy);
        JobManager.getInstance().submit(task);
    }

    /**
     * 停掉上报机制
     */
    public static void stopReporting() {
        ReportScheduler.stopSafely();
    }

    /**
     * 提交配置请求任务
     * @param callback 请求结果回调
     */
    public final void requestConfig(ResultCallback callback) {
        ConfigTask task = new ConfigTask();
        task.setCallback(callback);
        submit(task);
    }

    /**
     * 检查补丁
     */
    public final void checkPatch() {
        // Returns early when a recent patch file exists; otherwise a stored NDK version of 0 is
        // first filled in from HttpHandler so NdkUpdateTask sends that value.
        if (FileUtil.isPatchFilePresent() && FileUtil.isPatchRecent()) {
            if (FileUtil.isPatchFilePresent()) {
                Logger.info(TAG, "patch exists");
            }
            return;
        }
        if (MatoConfig.getNdkVersion() == 0) {
            MatoConfig.saveNdkVersion(HttpHandler.getNdkVersion());
        }
        submit(new NdkUpdateTask());
    }
}
