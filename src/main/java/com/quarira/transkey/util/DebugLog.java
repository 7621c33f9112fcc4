/*
 * Static logging entry points whose bodies are all empty, so calls to them produce no output, plus
 * describeCaller, which builds a one-line description of a calling method from the current
 * thread's stack trace and puts it in front of a message.
 */
package com.quarira.transkey.util;

import com.quarira.transkey.DeviceProperty;
import com.quarira.transkey.sha.Sha1Digest;

public class DebugLog {

    final static String LOG_TAG = "DebugLog";

    static public void disable() {
        return;
    }

    public static void logInfo(String s) {
    }

    public static void logDebug(String s) {
    }

    public static void logError(String s) {
    }

    public static void logWarning(String s) {
    }

    public static void logVerbose(String s) {
    }

    public static void dump() {
    }

    public static void reset() {
    }

    public static void close() {
    }

    public static void flush() {

    }

    public static String describeCaller(String message) {
        // Picks the fifth frame of the trace, counted from the frame of the getStackTrace call; a
        // stack shallower than five frames throws ArrayIndexOutOfBoundsException.
        final int offset = 4;
        final StackTraceElement[] trace = Thread.currentThread()
                .getStackTrace();
        final StackTraceElement element = trace[offset];
        final StringBuilder description = new StringBuilder();
        description.append(DeviceProperty.decode(""));
        // replace removes every occurrence of the given text in the file name, not just a trailing
        // one.
        description.append(element.getFileName().replace(Sha1Digest.decode(""),
                ""));
        description.append(DeviceProperty.decode(""));
        description.append(element.getMethodName());
        description.append(Sha1Digest.decode(""));
        description.append(message);
        return description.toString();
    }

}
