/*
 * Reports device memory in kilobytes and prints per-process memory to standard output. Total
 * memory is read once from the first line of /proc/meminfo and cached in a static field. Available
 * memory and process figures come from ActivityManager on each call. Both memory totals use the kB
 * unit, so they can be compared directly.
 */
package com.lanvezo.aplayer.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class MemoryMonitor {
    /**
     * Zero means the value has not been read yet, so a parsed value of zero would be read again on
     * every call.
     */
    private static long cachedTotalMem = 0;
    public static long getTotalMemory() {
        if (cachedTotalMem != 0) {
            return cachedTotalMem;
        }

        String str = null;
        BufferedReader reader = null;
        try {
            // Only the first line is needed, and the 8-char buffer size does not limit readLine,
            // which still returns the full line.
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            String line = reader.readLine();
            if (line != null) {
                str = line;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // first line of /proc/meminfo: "MemTotal:  <n> kB"
        cachedTotalMem = Long.parseLong(str.substring(str.indexOf(':') + 1, str.indexOf('k')).trim());
        return cachedTotalMem;
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);
        // availMem is in bytes, and dividing by 1024 gives kB to match getTotalMemory.
        return memInfo.availMem / 1024;
    }

    public static void logProcessMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List appProcessList = activityManager.getRunningAppProcesses();

        for (Iterator i = appProcessList.iterator(); i.hasNext();) {
            ActivityManager.RunningAppProcessInfo appProcessInfo = (ActivityManager.RunningAppProcessInfo) i.next();

            int pid = appProcessInfo.pid;
            int uid = appProcessInfo.uid;
            String processName = appProcessInfo.processName;
            int[] myMempid = new int[] { pid };
            // Each query covers a single pid, so the result is read at index 0, and the logged
            // figure is Dalvik private dirty memory in kB.
            Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(myMempid);
            int memSize = memoryInfo[0].dalvikPrivateDirty;
            System.out.println("processName=" + processName + "," + "pid=" + pid + "," + "uid=" + uid + ","
                    + "memorySize=" + memSize + "kb");
        }
    }
}
