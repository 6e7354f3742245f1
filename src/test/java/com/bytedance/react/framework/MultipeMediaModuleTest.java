/*
 * Tests the media module through its JS-facing methods and through activity results delivered by
 * the context, as the host would deliver them. Every call shares one callback that appends its
 * first argument, a JSON string, to answers, so answer(i) parses the i-th reply. Started intents
 * are read from the activity shadow to check their action and request code (10091 for the camera,
 * 10092 for the picker) before a result is sent back.
 */
package com.bytedance.react.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.bytedance.react.framework.modules.MultipeMediaModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultipeMediaModuleTest extends FrameworkTestBase {
    /**
     * The content URI the fake picker returns, expected back unchanged in the answer's uri.
     */
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");
    private final List<String> answers = new ArrayList<>();
    private final Callback callback = args -> answers.add((String) args[0]);

    private JSONObject answer(int index) throws Exception {
        return new JSONObject(answers.get(index));
    }

    /**
     * A 4x4 bitmap in the "data" extra, the form in which the camera returns its picture.
     */
    private static Intent picture() {
        return new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    }

    /** Takes a picture with the given options and returns the file it was saved in. */
    private File takePicture(String json) throws Exception {
        media.startCamera(json, callback);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertEquals(10091, started.requestCode);
        context.onActivityResult(activity, 10091, Activity.RESULT_OK, picture());
        // remove(0) consumes the reply, so every takePicture call reads its own answer at index 0.
        JSONObject answer = new JSONObject(answers.remove(0));
        assertEquals(0, answer.getInt("code"));
        // The answer is a file URI, so its path is the saved file, and a non-zero length shows the
        // JPEG was written.
        File file = new File(Uri.parse(answer.getString("uri")).getPath());
        assertTrue(file.length() > 0);
        return file;
    }

    @Test
    public void photoPickerHandsThePickedImageToTheCallback() throws Exception {
        media.startPhotoPicker("", callback);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, started.intent.getData());
        assertEquals(10092, started.requestCode);
        context.onActivityResult(activity, 10092, Activity.RESULT_OK, new Intent().setData(PICKED));
        assertEquals(0, answer(0).getInt("code"));
        assertEquals(PICKED.toString(), answer(0).getString("uri"));
    }

    @Test
    public void cameraWithoutGrantAnswersNoPermission() throws Exception {
        // CAMERA is not granted, so the module answers at once with "no permission" and starts no
        // activity.
        media.startCamera("", callback);
        assertEquals(-1, answer(0).getInt("code"));
        assertEquals("no permission", answer(0).getString("msg"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // This module's context never saw onHostResume, so it has no current activity; it also
        // answers "no permission", read as answer(1).
        MultipeMediaModule detached = (MultipeMediaModule) new FrameworkPackage()
                .createNativeModules(new ReactApplicationContext(activity)).get(1);
        detached.startCamera("", callback);
        assertEquals("no permission", answer(1).getString("msg"));
    }

    @Test
    public void cameraSavesThePictureInTheFolderShareDirNames() throws Exception {
        grant(Manifest.permission.CAMERA);
        File shared = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File own = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Empty options save to the shared folder, so shareDir defaults to true. Both the boolean
        // false and the string "false" select the app's own folder.
        assertEquals(shared, takePicture("").getParentFile());
        assertEquals(own, takePicture("{\"shareDir\":false}").getParentFile());
        assertEquals(own, takePicture("{\"shareDir\":\"false\"}").getParentFile());
    }

    @Test
    public void cancelledPickAnswersAnError() throws Exception {
        media.startPhotoPicker("", callback);
        // RESULT_CANCELED with null data maps to code -1.
        context.onActivityResult(activity, 10092, Activity.RESULT_CANCELED, null);
        assertEquals(-1, answer(0).getInt("code"));
    }

    @Test
    public void resultIsHandedOnceAndUnknownCodesAreIgnored() {
        media.startPhotoPicker("", callback);
        // A result under the camera's code must not reach the pending picker request, so nothing
        // is answered.
        context.onActivityResult(activity, 10091, Activity.RESULT_OK, new Intent().setData(PICKED));
        assertTrue(answers.isEmpty());
        context.onActivityResult(activity, 10092, Activity.RESULT_OK, new Intent().setData(PICKED));
        // By the repeated result the request has already answered, so answers stays at one.
        context.onActivityResult(activity, 10092, Activity.RESULT_OK, new Intent().setData(PICKED));
        assertEquals(1, answers.size());
    }
}
