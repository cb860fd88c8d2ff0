/*
 * Computes the CPU busy percentage from the first line of /proc/stat, as busy ticks over busy plus
 * idle ticks added since the previous call. The counters persist in the instance, so one object
 * must be polled over time, and its first call measures from boot.
 */
package com.lanvezo.aplayer.monitor;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CpuUsageMonitor {

    private long prevTotal = 0;
    private long prevIdle = 0;
    private double usage = 0.0;

    /**
     * Get CPU usage in percent of total available power
     *
     * @return CPU usage in percentage
     */
    public double getCpuUsage() {

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);

            // CPU总使用量：user+nice+system+iowait+irq+softirq
            // IDLE时间：idle
            String line = reader.readLine();
            reader.close();
            // The double space after "cpu" leaves an empty token at index 1, so user is at index 2
            // and idle at index 5.
            String[] strings = line.split(" ");
            long total = Long.parseLong(strings[2]) + Long.parseLong(strings[3]) + Long.parseLong(strings[4])
                    + Long.parseLong(strings[6]) + Long.parseLong(strings[7]) + Long.parseLong(strings[8]); // user + nice + system + iowait + irq + softirq
            long idle = Long.parseLong(strings[5]);    // idle

            // CPU总使用率(%) CPU_USED_PERCENT
            usage = (float) (total - prevTotal) * 100 / (float) (total - prevTotal + idle - prevIdle);

            prevTotal = total;
            prevIdle = idle;

        } catch (IOException e) {
            e.printStackTrace();
        }


        return usage;
    }

}
