/*
 * Exposes Android permission checks and requests to JavaScript. Requests go through a headless
 * PermissionsFragment attached to the current Activity under the tag NAME, not through the
 * Activity itself. Check methods query the context directly. Request methods store a Callback in
 * mCallbacks under mRequestCode, call requestPermissions on the fragment with this module as
 * listener, and then advance the code. onRequestPermissionsResult finds the callback by code, runs
 * it with the grant results and the fragment, and discards it. The fragment is added again on each
 * host resume and removed when the catalyst instance is destroyed.
 */
package com.bytedance.react.framework.modules;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.SparseArray;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import g.optional.rn.PermissionsFragment;

import java.util.ArrayList;

@ReactModule(name = PermissionsFragmentModule.NAME)
public class PermissionsFragmentModule extends ReactContextBaseJavaModule implements LifecycleEventListener, PermissionListener {
    public static final String NAME = "PermissionsFragmentModule";
    private static final String ERROR_INVALID_ACTIVITY = "E_INVALID_ACTIVITY";
    /**
     * Pending request callbacks keyed by request code. Each receives (int[] grantResults,
     * PermissionAwareActivity) from onRequestPermissionsResult.
     */
    private final SparseArray<Callback> mCallbacks;
    /**
     * Starts at 0 and is incremented only after a request is issued, so each pending request gets
     * its own key in mCallbacks.
     */
    private int mRequestCode = 0;
    /**
     * These strings are returned to JavaScript as the per-permission outcome.
     */
    private final String GRANTED = "granted";
    private final String DENIED = "denied";
    private final String NEVER_ASK_AGAIN = "never_ask_again";


    public PermissionsFragmentModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mCallbacks = new SparseArray<>();
    }

    @Override
    public void initialize() {
        super.initialize();
        // Registering here lets onHostResume attach the fragment.
        getReactApplicationContext().addLifecycleEventListener(this);
    }

    /**
     * Returns the fragment tagged NAME if it implements PermissionAwareActivity, and removes any
     * other fragment under that tag. Otherwise it adds a new PermissionsFragment with
     * commitAllowingStateLoss, so the commit does not throw after the Activity has saved its
     * state. Failures become IllegalStateException, which the request methods turn into
     * E_INVALID_ACTIVITY rejections.
     */
    private PermissionAwareActivity initPermissionsFragment() {
        if (getCurrentActivity() != null) {
            Fragment fragment = getCurrentActivity().getFragmentManager().findFragmentByTag(NAME);
            if (fragment != null) {
                if (fragment instanceof PermissionAwareActivity) {
                    return (PermissionAwareActivity) fragment;
                } else {
                    removeFragment(fragment);
                }
            }
            PermissionsFragment permissionsFragment = new PermissionsFragment();
            try {
                getCurrentActivity().getFragmentManager().beginTransaction().add(permissionsFragment, NAME).commitAllowingStateLoss();
                return permissionsFragment;
            } catch (Exception e) {
                throw new IllegalStateException("Tried to use permissions API when add fragment error");
            }
        } else {
            throw new IllegalStateException("Tried to use permissions API while not attached to an Activity.");
        }
    }

    private void removeFragment(Fragment fragment) {
        try {
            getCurrentActivity().getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        } catch (Exception e) {
            throw new IllegalStateException("Tried to use permissions API when add fragment error");
        }
    }

    /**
     * Does the same lookup as initPermissionsFragment, removing a mismatched fragment here before
     * delegating. It throws IllegalStateException when there is no current Activity.
     */
    private PermissionAwareActivity getPermissionAwareActivity() {
        if (getCurrentActivity() != null) {
            Fragment fragment = getCurrentActivity().getFragmentManager().findFragmentByTag(NAME);
            if (fragment != null && !(fragment instanceof PermissionAwareActivity)) {
                removeFragment(fragment);
                return initPermissionsFragment();
            } else if (fragment == null) {
                return initPermissionsFragment();
            } else {
                return ((PermissionAwareActivity) fragment);
            }
        } else {
            throw new IllegalStateException("Tried to use permissions API while not attached to an Activity.");
        }
    }


    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void checkPermission(String permission, Promise promise) {
        Context context = getReactApplicationContext().getBaseContext();
        // checkSelfPermission does not exist below API 23, so the pid/uid check is used there.
        // Either way the promise resolves to a boolean, not a status string.
        if (Build.VERSION.SDK_INT < 23) {
            boolean granted = context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
            promise.resolve(granted);
        } else {
            boolean granted = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            promise.resolve(granted);
        }
    }

    @ReactMethod
    public void checkMultiplePermissions(ReadableArray permissions, Promise promise) {
        // Resolves to a map from each permission name to "granted" or "denied". Duplicate names
        // collapse into one key.
        WritableMap grantedPermissions = new WritableNativeMap();
        Context context = getReactApplicationContext().getBaseContext();
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.getString(i);
            if (Build.VERSION.SDK_INT < 23) {
                if (context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                    grantedPermissions.putString(permission, GRANTED);
                } else {
                    grantedPermissions.putString(permission, DENIED);
                }
            } else {
                if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    grantedPermissions.putString(permission, GRANTED);
                } else {
                    grantedPermissions.putString(permission, DENIED);
                }
            }
        }
        promise.resolve(grantedPermissions);
    }

    @ReactMethod
    public void shouldShowRequestPermissionRationale(String permission, Promise promise) {
        // Below API 23 there is no runtime prompt, so this resolves true without touching the
        // fragment.
        if (Build.VERSION.SDK_INT < 23) {
            promise.resolve(true);
            return;
        }
        try {
            promise.resolve(getPermissionAwareActivity().shouldShowRequestPermissionRationale(permission));
        } catch (IllegalStateException e) {
            promise.reject(ERROR_INVALID_ACTIVITY, e);
        }
    }

    @ReactMethod
    public void shouldShowRequestMultiplePermissionRationale(ReadableArray permissions, Promise promise) {
        try {
            WritableMap rationales = new WritableNativeMap();
            for (int i = 0; i < permissions.size(); i++) {
                String permission = permissions.getString(i);
                if (Build.VERSION.SDK_INT < 23) {
                    rationales.putBoolean(permission, true);
                } else {
                    // The fragment is looked up for each permission. The first
                    // IllegalStateException discards the partial map and rejects the whole call.
                    rationales.putBoolean(permission, getPermissionAwareActivity().shouldShowRequestPermissionRationale(permission));
                }
            }

            promise.resolve(rationales);
        } catch (IllegalStateException e) {
            promise.reject(ERROR_INVALID_ACTIVITY, e);
        }
    }


    @ReactMethod
    public void openSettings(Promise promise) {
        try {
            ReactApplicationContext context = getReactApplicationContext();
            Intent intent = new Intent();
            String packageName = context.getPackageName();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package: URI opens this app's details page. NEW_TASK is needed because the
            // activity is started from an application context rather than an Activity.
            intent.setData(Uri.fromParts("package", packageName, null));
            context.startActivity(intent);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(ERROR_INVALID_ACTIVITY, e);
        }
    }

    @ReactMethod
    public void requestPermission(final String permission, final Promise promise) {
        Context context = getReactApplicationContext().getBaseContext();
        // Below API 23 this only reports the current state and never prompts.
        if (Build.VERSION.SDK_INT < 23) {
            boolean allowed = context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
            promise.resolve(allowed ? GRANTED : DENIED);
        } else {
            // An already granted permission resolves at once, with no dialog and no fragment.
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                promise.resolve(GRANTED);
            } else {
                try {
                    PermissionAwareActivity activity = getPermissionAwareActivity();
                    // The callback is stored under the current code before requestPermissions, so
                    // the result for that code can find it. If getPermissionAwareActivity throws,
                    // nothing is stored and the code is not advanced.
                    mCallbacks.put(mRequestCode, new Callback() {
                        @Override
                        public void invoke(Object... args) {
                            int[] results = (int[]) args[0];
                            if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                                promise.resolve(GRANTED);
                            } else {
                                // A denial that still has a rationale is reported as denied. A
                                // denial with no rationale, as after the user chose not to be
                                // asked again, becomes never_ask_again.
                                if (((PermissionAwareActivity) args[1]).shouldShowRequestPermissionRationale(permission)) {
                                    promise.resolve(DENIED);
                                } else {
                                    promise.resolve(NEVER_ASK_AGAIN);
                                }
                            }
                        }
                    });
                    activity.requestPermissions(new String[]{permission}, mRequestCode, this);
                    mRequestCode++;
                } catch (IllegalStateException e) {
                    promise.reject(ERROR_INVALID_ACTIVITY, e);
                }
            }
        }
    }

    @ReactMethod
    public void requestMultiplePermissions(ReadableArray permissions, final Promise promise) {
        final WritableMap result = new WritableNativeMap();
        // Counts permissions that need no prompt. Below API 23 every permission counts, including
        // denied ones, so the promise resolves at once. For example, on API 23+ with CAMERA
        // granted and LOCATION not, the count is 1 of 2, so LOCATION goes to pendingPermissions
        // and a request is made.
        int grantedPermissions = 0;
        Context context = getReactApplicationContext().getBaseContext();
        final ArrayList<String> pendingPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.getString(i);
            if (Build.VERSION.SDK_INT < 23) {
                boolean allowed = context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
                result.putString(permission, allowed ? GRANTED : DENIED);
                grantedPermissions++;
            } else {
                if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    result.putString(permission, GRANTED);
                    grantedPermissions++;
                } else {
                    pendingPermissions.add(permission);
                }
            }
        }
        if (permissions.size() == grantedPermissions) {
            promise.resolve(result);
        } else {
            try {
                final PermissionAwareActivity activity = getPermissionAwareActivity();
                // The result map is shared: entries already marked granted stay, and the callback
                // adds one entry per pending permission. Results are matched by index in
                // pendingPermissions, which is the same order as the request array.
                mCallbacks.put(mRequestCode, new Callback() {
                    @Override
                    public void invoke(Object... args) {
                        int[] results = (int[]) args[0];
                        PermissionAwareActivity activity = (PermissionAwareActivity) args[1];
                        for (int i = 0; i < pendingPermissions.size(); i++) {
                            final String permission = pendingPermissions.get(i);
                            if (results.length > 0 && results[i] == PackageManager.PERMISSION_GRANTED) {
                                result.putString(permission, GRANTED);
                            } else {
                                if (activity.shouldShowRequestPermissionRationale(permission)) {
                                    result.putString(permission, DENIED);
                                } else {
                                    result.putString(permission, NEVER_ASK_AGAIN);
                                }
                            }
                        }
                        promise.resolve(result);
                    }
                });
                activity.requestPermissions(pendingPermissions.toArray(new String[0]), mRequestCode, this);
                mRequestCode++;
            } catch (IllegalStateException e) {
                promise.reject(ERROR_INVALID_ACTIVITY, e);
            }
        }
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs the callback stored for this code with the grant results and the current fragment,
        // then drops it. Returning true when nothing is pending tells the caller this listener can
        // be removed.
        mCallbacks.get(requestCode).invoke(grantResults, getPermissionAwareActivity());
        mCallbacks.remove(requestCode);
        return mCallbacks.size() == 0;
    }

    @Override
    public void onHostResume() {
        try {
            // Errors, such as having no current Activity, are ignored here. The request methods
            // look up or add the fragment again through getPermissionAwareActivity.
            initPermissionsFragment();
        } catch (Exception e) {
        }
    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {

    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // With no current Activity there is no fragment manager to clean up. Failures during
        // removal are ignored.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        Fragment fragment = currentActivity.getFragmentManager().findFragmentByTag(NAME);
        if (fragment != null) {
            try {
                removeFragment(fragment);
            } catch (Exception e) {
            }
        }
    }
}
