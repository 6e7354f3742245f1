/*
 * Sets up the modules fresh before each test, as the host does: a Robolectric activity, a context
 * around it, and both modules from FrameworkPackage, initialized and resumed with the main looper
 * idled. Subclasses then drive the modules directly. grant and setRationale set what the platform
 * reports, and answerPrompt plays the system permission dialog. Answer records what a module hands
 * to its promise, so tests can compare plain values.
 */
package com.bytedance.react.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.bytedance.react.framework.modules.MultipeMediaModule;
import com.bytedance.react.framework.modules.PermissionsFragmentModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Starts the modules as React Native does: created by FrameworkPackage, initialized, host resumed. */
@RunWith(RobolectricTestRunner.class)
public abstract class FrameworkTestBase {
    Activity activity;
    ReactApplicationContext context;
    PermissionsFragmentModule permissions;
    MultipeMediaModule media;

    @Before
    public void startModules() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The context takes the activity's application context; the activity becomes current only
        // at onHostResume below.
        context = new ReactApplicationContext(activity);
        List<NativeModule> modules = new FrameworkPackage().createNativeModules(context);
        modules.forEach(NativeModule::initialize);
        context.onHostResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // These casts rely on FrameworkPackage returning the permissions module first and the
        // media module second.
        permissions = (PermissionsFragmentModule) modules.get(0);
        media = (MultipeMediaModule) modules.get(1);
    }

    void grant(String... names) {
        // Grants go through the application shadow, so permission checks made through either
        // context see them.
        shadowOf(activity.getApplication()).grantPermissions(names);
    }

    void setRationale(String name, boolean show) {
        // Sets the flag that the fragment's shouldShowRequestPermissionRationale reports for this
        // name.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(name, show);
    }

    /** Answers the open permission dialog as Android does, one result per name; returns the names asked. */
    static String[] answerPrompt(Activity activity, int... results) {
        // Robolectric records the permission dialog as an activity started for result, and its
        // intent carries the requested names.
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = prompt.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Results pair with the names by index. For example, names {CONTACTS, SMS} with results
        // {GRANTED, DENIED} grant CONTACTS and refuse SMS.
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return names;
    }

    /** A promise that keeps what it was given; a map as the host reads it. */
    static class Answer implements Promise {
        Object value;
        String errorCode;

        @Override
        public void resolve(Object value) {
            // A WritableNativeMap is copied into a HashMap so assertEquals can compare it with
            // Map.of; any other value is kept as it is.
            this.value = value instanceof WritableNativeMap ? ((WritableNativeMap) value).toHashMap() : value;
        }

        @Override
        public void reject(String code, Throwable throwable) {
            // Only the code is kept, and value stays null, so a rejected call reads back as null.
            errorCode = code;
        }
    }
}
