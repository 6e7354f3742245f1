/*
 * Runs the library's whole public flow once, in the order an app would, and prints each answer
 * instead of asserting it. The modules are built by FrameworkPackage, initialized, and the host is
 * resumed with the activity before any call. The permission calls come first, with answerPrompt
 * playing the system dialog. The media calls follow, with the context's onActivityResult playing
 * the picker and the camera. Destroying the modules at the end mirrors the host shutting down.
 */
package com.bytedance.react.framework;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.bytedance.react.framework.modules.MultipeMediaModule;
import com.bytedance.react.framework.modules.PermissionsFragmentModule;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Starts the library as an app would, playing React Native's part; the permission dialog, the
 * picker and the camera answer as Android and those apps would. Run: mvn -B -q test -Dtest=FrameworkExample
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(activity);
        List<NativeModule> modules = new FrameworkPackage().createNativeModules(context);
        modules.forEach(NativeModule::initialize);
        context.onHostResume(activity);
        // Idling the main looper runs the work queued during resume, so the permissions fragment
        // is in place before the first call.
        shadowOf(Looper.getMainLooper()).idle();
        // These casts depend on FrameworkPackage's list order: the permissions module first, then
        // the media module.
        PermissionsFragmentModule permissions = (PermissionsFragmentModule) modules.get(0);
        MultipeMediaModule media = (MultipeMediaModule) modules.get(1);
        String camera = Manifest.permission.CAMERA;
        JavaOnlyArray both = JavaOnlyArray.of(camera, Manifest.permission.READ_CONTACTS);

        permissions.checkPermission(camera, print("checkPermission"));
        permissions.checkMultiplePermissions(both, print("checkMultiplePermissions"));
        permissions.shouldShowRequestPermissionRationale(camera, print("shouldShowRequestPermissionRationale"));
        permissions.shouldShowRequestMultiplePermissionRationale(both, print("shouldShowRequestMultiplePermissionRationale"));
        permissions.openSettings(print("openSettings"));
        // openSettings starts its screen through the application, so the started intent is read
        // from the application's shadow rather than the activity's.
        System.out.println("  started " + shadowOf(activity.getApplication()).getNextStartedActivity());
        permissions.requestPermission(camera, print("requestPermission"));
        FrameworkTestBase.answerPrompt(activity, PackageManager.PERMISSION_GRANTED);
        // answerPrompt only delivers the dialog result. Granting CAMERA in the shadow as well
        // makes later checks, including the camera call below, see it as held.
        shadowOf(activity.getApplication()).grantPermissions(camera);
        // CAMERA is now held, so only READ_CONTACTS should reach the prompt, and a single DENIED
        // result answers it.
        permissions.requestMultiplePermissions(both, print("requestMultiplePermissions"));
        FrameworkTestBase.answerPrompt(activity, PackageManager.PERMISSION_DENIED);

        // 10092 is the request code the picker is expected to start with; the result is routed to
        // it through the context.
        media.startPhotoPicker("", args -> System.out.println("startPhotoPicker -> " + args[0]));
        context.onActivityResult(activity, 10092, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // shareDir false saves the picture in the app's own pictures folder; 10091 is the camera's
        // request code.
        media.startCamera("{\"shareDir\":false}", args -> System.out.println("startCamera -> " + args[0]));
        context.onActivityResult(activity, 10091, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        modules.forEach(NativeModule::onCatalystInstanceDestroy);
    }

    /**
     * The resolve override still calls super, so a WritableNativeMap is converted to a HashMap
     * before it is printed. The reject override prints the code and message instead of storing
     * them.
     */
    private static FrameworkTestBase.Answer print(String method) {
        return new FrameworkTestBase.Answer() {
            @Override
            public void resolve(Object value) {
                super.resolve(value);
                System.out.println(method + " -> " + this.value);
            }

            @Override
            public void reject(String code, Throwable throwable) {
                System.out.println(method + " rejected " + code + ": " + throwable.getMessage());
            }
        };
    }
}
