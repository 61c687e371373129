// Stand-in for the AprilBrother beacon SDK: debug-logging switch; only stores the flag.
package com.aprilbrother.aprilbrothersdk.utils;

public class AprilL {
    static boolean debugLogging;

    public static void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }
}
