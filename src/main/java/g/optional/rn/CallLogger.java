package g.optional.rn;

import android.util.Log;

/**
 * Call log of the module methods.
 */
public class CallLogger {
    /**
     * All three methods log under this one tag, so a single logcat filter shows each call's start,
     * end and failure.
     */
    private static final String TAG = "ReactModuleCall";

    /** A call starts. */
    public static void start(String method, String params) {
        Log.i(TAG, "start " + method + " " + params);
    }

    /** A call ends. */
    public static void end(String method, String params) {
        Log.i(TAG, "end " + method + " " + params);
    }

    /** A call fails. */
    public static void fail(String method, String params, String error) {
        Log.e(TAG, "fail " + method + " " + params + ": " + error);
    }
}
