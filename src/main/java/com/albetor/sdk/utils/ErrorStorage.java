package com.albetor.sdk.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Error counters kept in two sets: one filled from native code and one
 * counted on the Java side. Each counter is indexed by
 * (error type << 8) | code.
 */

public class ErrorStorage {
    private static final int CODE_BITS = 8; // log2(256)
    private static final int COUNTER_LIMIT_UNUSED = 6;

    // Cached enum values.
    private static final ErrorType[] errorTypes = ErrorType.values();

    // 64 error types with 256 codes each, for Java and native counts.
    private static int[] javaCounters = new int[16384];
    private static int[] nativeCounters = new int[16384];

    private static native void updateNativeCounters(int[] ctrs);

    private static int recordError(ErrorType errno) {
        int offset = (errno.ordinal() & 0x3f) << CODE_BITS;
        return javaCounters[offset]++;
    }

    private static int recordError(ErrorType errno, int code) {
        int offset = ((errno.ordinal() & 0x3f) << CODE_BITS) | (code & 0xff);
        return javaCounters[offset]++;
    }

    private static void doNothing() {
    }

    private static void collectCounters(List<ErrorEntry> accum, int[] counters) {
        int index = 0;
        int value = 0;
        for (index = 0; index < counters.length; ++index) {
            if ((value = counters[index]) == 0) {
                continue;
            }
            ErrorEntry entry = new ErrorEntry(new ErrorStorage(),
                errorTypes[index >> CODE_BITS], index & 0xff, value);
            accum.add(entry);
        }
    }

    private static void resetJavaCounters() {
        for (int i = 0; i < javaCounters.length; ++i) {
            javaCounters[i] = 0;
        }
    }

    private static List<ErrorEntry> drainErrors() {
        ArrayList<ErrorEntry> result = new ArrayList<ErrorEntry>();
        updateNativeCounters(nativeCounters);
        collectCounters(result, nativeCounters);
        collectCounters(result, javaCounters);
        resetJavaCounters();
        return result;
	}
}
