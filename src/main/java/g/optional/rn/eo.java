package g.optional.rn;

import android.util.Log;

/**
 * Call log of the module methods.
 */
public class eo {
    private static final String TAG = "ReactModuleCall";

    /** A call starts. */
    public static void a(String method, String params) {
        Log.i(TAG, "start " + method + " " + params);
    }

    /** A call ends. */
    public static void b(String method, String params) {
        Log.i(TAG, "end " + method + " " + params);
    }

    /** A call fails. */
    public static void a(String method, String params, String error) {
        Log.e(TAG, "fail " + method + " " + params + ": " + error);
    }
}
