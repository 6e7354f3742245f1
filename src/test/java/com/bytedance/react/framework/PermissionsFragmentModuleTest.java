/*
 * Tests the permissions module's promise-based methods against Robolectric's permission state.
 * grant and setRationale set what the platform reports, and answerPrompt plays the system dialog.
 * The expected strings follow one rule across the tests: "granted" when the permission is held or
 * allowed, "denied" when it is refused with the rationale flag set, and "never_ask_again" when it
 * is refused without it. Checks resolve booleans, or maps keyed by permission name.
 */
package com.bytedance.react.framework;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.bytedance.react.framework.modules.PermissionsFragmentModule;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.PermissionAwareActivity;

import org.junit.Test;

import java.util.Map;

public class PermissionsFragmentModuleTest extends FrameworkTestBase {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String CONTACTS = Manifest.permission.READ_CONTACTS;
    private static final String SMS = Manifest.permission.READ_SMS;

    /**
     * Reads value as soon as the method returns, so it suits only calls that resolve before
     * returning. Tests that open a prompt keep their own Answer and read it after answerPrompt.
     */
    private Object call(java.util.function.Consumer<Answer> method) {
        Answer answer = new Answer();
        method.accept(answer);
        return answer.value;
    }

    @Test
    public void checkPermissionAnswersTheGrant() {
        grant(CAMERA);
        assertEquals(true, call(a -> permissions.checkPermission(CAMERA, a)));
        assertEquals(false, call(a -> permissions.checkPermission(CONTACTS, a)));
    }

    @Test
    public void checkMultiplePermissionsMapsEachName() {
        grant(CAMERA);
        // Each name maps to "granted" or "denied"; CONTACTS was never granted.
        assertEquals(Map.of(CAMERA, "granted", CONTACTS, "denied"),
                call(a -> permissions.checkMultiplePermissions(JavaOnlyArray.of(CAMERA, CONTACTS), a)));
    }

    @Test
    public void rationaleResolvesThePlatformFlagThroughTheFragment() {
        setRationale(CAMERA, true);
        // The single form resolves a Boolean; the multiple form resolves a map from each name to
        // its flag.
        assertEquals(true, call(a -> permissions.shouldShowRequestPermissionRationale(CAMERA, a)));
        assertEquals(Map.of(CAMERA, true, CONTACTS, false),
                call(a -> permissions.shouldShowRequestMultiplePermissionRationale(JavaOnlyArray.of(CAMERA, CONTACTS), a)));
    }

    @Test
    public void rationaleWithoutActivityRejects() {
        // This context is never resumed, so it has no current activity, and both rationale methods
        // reject with E_INVALID_ACTIVITY.
        ReactApplicationContext detached = new ReactApplicationContext(activity);
        PermissionsFragmentModule module = (PermissionsFragmentModule) new FrameworkPackage().createNativeModules(detached).get(0);
        Answer single = new Answer();
        module.shouldShowRequestPermissionRationale(CAMERA, single);
        Answer multiple = new Answer();
        module.shouldShowRequestMultiplePermissionRationale(JavaOnlyArray.of(CAMERA), multiple);
        assertEquals("E_INVALID_ACTIVITY", single.errorCode);
        assertEquals("E_INVALID_ACTIVITY", multiple.errorCode);
    }

    @Test
    public void openSettingsStartsThisAppsDetails() {
        // openSettings resolves true and starts the app-details screen for this package, with a
        // package: URI and the new-task flag set.
        assertEquals(true, call(a -> permissions.openSettings(a)));
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:" + context.getPackageName(), started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void requestPermissionHeldResolvesWithoutPrompt() {
        grant(CAMERA);
        // A held permission resolves "granted" without opening any dialog.
        assertEquals("granted", call(a -> permissions.requestPermission(CAMERA, a)));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void requestPermissionResolvesEachAnswerOfThePrompt() {
        Answer granted = new Answer();
        permissions.requestPermission(CAMERA, granted);
        answerPrompt(activity, PERMISSION_GRANTED);
        Answer denied = new Answer();
        // CONTACTS is refused with the rationale flag set, giving "denied". SMS has no flag set,
        // so its refusal gives "never_ask_again".
        setRationale(CONTACTS, true);
        permissions.requestPermission(CONTACTS, denied);
        answerPrompt(activity, PERMISSION_DENIED);
        Answer never = new Answer();
        permissions.requestPermission(SMS, never);
        answerPrompt(activity, PERMISSION_DENIED);
        assertEquals("granted", granted.value);
        assertEquals("denied", denied.value);
        assertEquals("never_ask_again", never.value);
    }

    @Test
    public void requestMultiplePermissionsPromptsOnlyTheMissing() {
        // CAMERA is held, so only CONTACTS and SMS should reach the dialog, in their given order.
        grant(CAMERA);
        Answer answer = new Answer();
        permissions.requestMultiplePermissions(JavaOnlyArray.of(CAMERA, CONTACTS, SMS), answer);
        assertArrayEquals(new String[]{CONTACTS, SMS}, answerPrompt(activity, PERMISSION_GRANTED, PERMISSION_DENIED));
        // The result map still includes CAMERA as "granted". SMS was refused with no rationale
        // flag, so it maps to "never_ask_again".
        assertEquals(Map.of(CAMERA, "granted", CONTACTS, "granted", SMS, "never_ask_again"), answer.value);
    }

    @Test
    public void fragmentIsAddedOnResumeAndRemovedOnDestroy() {
        // After resume, the fragment is found under the tag "PermissionsFragmentModule" and
        // implements PermissionAwareActivity.
        assertTrue(activity.getFragmentManager().findFragmentByTag("PermissionsFragmentModule") instanceof PermissionAwareActivity);
        permissions.onCatalystInstanceDestroy();
        // Idling the main looper lets the removal finish before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("PermissionsFragmentModule"));
    }
}
