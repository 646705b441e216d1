/*
 * Debug logging that is gated by the build flag, shared alpha levels for views, and a formatter
 * that turns milliseconds into a minutes and seconds string.
 */
package com.pelbebex.ac;

import android.util.Log;

public class ATUUtil {
    /**
     * Taken from BuildConfig; with DEBUG false, log writes nothing.
     */
    private static boolean DEBUG = BuildConfig.DEBUG;
    public static String LOG_TAG = "Actuator Controller";

    public static final float ALPHA_DISABLED = 0.2f;
    public static final float ALPHA_NORMAL = 0.6f;
    public static final float ALPHA_HIGHLIGHTED = 1.0f;

    public static void log(String msg) {
        if(DEBUG) {
            Log.d(LOG_TAG, "---"+ msg + "---");
        }
    }

    /**
     * Whole seconds are truncated and minutes are not capped. For example, 75500 gives 01:15 and
     * 6000000 gives 100:00.
     */
    public static String  millisToMMSS(int mills) {
        int seconds = mills/1000;
        int minutes = seconds/60;
        seconds = seconds%60;

        String sec = "" + seconds;
        if(seconds < 10) {
            sec = "0" + seconds;
        }
        String min = "" + minutes;
        if(minutes == 0) {
            min = "00";
        }
        else if(minutes < 10) {
            min = "0" + minutes;
        }
        return min + ":" + sec;
    }
}
