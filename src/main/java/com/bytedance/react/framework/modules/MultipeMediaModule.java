/*
 * Bridges JavaScript calls to a photo picker and a camera capture flow. Each call creates a
 * MediaRequest holding the JS callback, stores it in mMediaRequests under its request code, and
 * starts it on the current Activity. Because the constructor registers this module as an activity
 * listener, onActivityResult later takes the matching entry out of the map and passes it the
 * result. Each call is wrapped in CallLogger start and end (or fail) records named after the
 * module and method.
 */
package com.bytedance.react.framework.modules;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import g.optional.rn.CallLogger;
import g.optional.rn.JsonUtils;
import g.optional.rn.MediaRequest;

import java.util.HashMap;

import javax.annotation.Nonnull;

/**
 * Pending media requests live in mMediaRequests under their request code as a string. At most one
 * request is kept per code, so a second start of the same kind replaces the first, and this module
 * never invokes the replaced callback.
 */
@ReactModule(name = MultipeMediaModule.name)
public class MultipeMediaModule extends ReactContextBaseJavaModule implements ActivityEventListener, LifecycleEventListener {

    /**
     * Keys are request codes as strings. Entries are removed when their result arrives, so the map
     * holds only requests still waiting.
     */
    private HashMap<String, MediaRequest> mMediaRequests = new HashMap<>();

    public static final String name = "MultiMediaModule";

    public MultipeMediaModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        // This registration is what routes Activity results to onActivityResult for the stored
        // requests.
        reactContext.addActivityEventListener(this);
        reactContext.addLifecycleEventListener(this);
    }

    @Nonnull
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Using remove rather than get delivers a result at most once. Request codes this module
        // did not start give null and are ignored.
        MediaRequest mediaRequest = mMediaRequests.remove(String.valueOf(requestCode));
        if (mediaRequest != null) {
            mediaRequest.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onHostResume() {
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
    }

    @ReactMethod
    public void startPhotoPicker(String json, Callback callback) {
        CallLogger.start(getName() + "-" + "startPhotoPicker", json);
        Activity currentActivity = getCurrentActivity();
        // With no current Activity, nothing is stored or started and the callback is never
        // invoked, yet the end record is still logged.
        if (null != currentActivity) {
            MediaRequest mediaRequest = new MediaRequest(callback);
            // request code of the photo picker
            String requestCode = String.valueOf(10092);
            // The request is stored before it starts, so the entry exists when the result comes
            // back. The picker and camera codes differ, so one of each can be pending at once.
            mMediaRequests.put(requestCode, mediaRequest);
            mediaRequest.startPhotoPicker(currentActivity, 10092);
        }
        CallLogger.end(getName() + "-" + "startPhotoPicker", json);
    }

    @ReactMethod
    public void startCamera(String json, Callback callback) {
        CallLogger.start(getName() + "-" + "startCamera", json);
        // Runtime permission checks apply only from API 23 (M) on. Without camera permission, the
        // callback gets an error payload and a fail record replaces the end record.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getReactApplicationContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            callback.invoke(JsonUtils.error("no permission"));
            CallLogger.fail(getName() + "-" + "startCamera", json, "no permission");
            return;
        }
        // shareDir defaults to true. A Boolean value is used as is, and a String goes through
        // Boolean.parseBoolean, so {"shareDir":"false"} gives false and "yes" also gives false.
        // Other types or a missing key keep the default.
        boolean shareDir = true;
        if (!TextUtils.isEmpty(json)) {
            Object obj = JsonUtils.toMap(json).get("shareDir");
            if (obj instanceof Boolean) {
                shareDir = (Boolean) obj;
            } else if (obj instanceof String) {
                shareDir = Boolean.parseBoolean((String) obj);
            }
        }
        Activity currentActivity = getCurrentActivity();
        if (null != currentActivity) {
            MediaRequest mediaRequest = new MediaRequest(callback);
            // request code of the camera
            String requestCode = String.valueOf(10091);
            mMediaRequests.put(requestCode, mediaRequest);
            mediaRequest.startCamera(currentActivity, 10091, shareDir);
        }
        CallLogger.end(getName() + "-" + "startCamera", json);
    }
}
