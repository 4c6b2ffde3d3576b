package com.valvovex.common.util;

import android.util.Log;

public class LogUtil {
    /**
     * Minimum priority that gets logged. The default is Log.ERROR, so debug, info and warn are
     * dropped until setLevel lowers it.
     */
    private static int level = Log.ERROR;

    public static void setLevel(final int level) {
        LogUtil.level = level;
    }

    /**
     * Send a DEBUG log message.
     *
     * @param msg
     *            The message you would like logged. Or Throwable instance. Its stack trace is printed if the instance is Throwable.
     */
    public static int debug(final String tag, final Object msg) {
        // A Throwable goes to printStackTrace instead of Log.d, and 0 is returned for it.
        if (Log.DEBUG >= level) {
            if (msg instanceof Throwable) {
                ((Throwable)msg).printStackTrace();
            } else {
                return Log.d(tag, msg.toString());
            }
        }
        return 0;
    }

    public static int debug(final String tag, final String desc, final Object msg){
        if (Log.DEBUG >= level) {
            // Unlike debug(tag, msg), a Throwable is both printed and logged through its toString.
            if (msg instanceof Throwable) ((Throwable)msg).printStackTrace();
            return Log.d(tag, desc + msg.toString());
        }
        return 0;
    }

    /**
     * Send a INFO log message.
     *
     * @param msg
     *            The message you would like logged.
     */
    public static int info(final String tag, final Object msg) {
        // msg must be non-null whenever the level lets the call through.
        if (Log.INFO >= level) {
            return Log.i(tag, msg.toString());
        } else {
            return 0;
        }
    }

    /**
     * Send a WARN log message.
     *
     * @param msg
     *            The message you would like logged.
     */
    public static int warn(final String tag, final Object msg) {
        if (Log.WARN >= level) {
            return Log.w(tag, msg.toString());
        } else {
            return 0;
        }
    }

    /**
     * Send a ERROR log message.
     *
     * @param msg
     *            The message you would like logged.
     */
    public static int error(final String tag, final Object msg) {
        if (Log.ERROR >= level) {
            return Log.e(tag, msg.toString());
        } else {
            return 0;
        }
    }
}
