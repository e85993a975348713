/*
 * Wraps android.util.Log under one tag fixed at creation; create is the only way to get one, and
 * error writes at error priority.
 */
package util;

import android.util.Log;

/**
 * A tagged logger that writes to logcat.
 */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger create(String tag) {
        return new Logger(tag);
    }

    public void error(String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
