/*
 * Wraps one JS callback around a single picker or camera launch. The start methods record whether
 * the camera was used and which folder to save into. onActivityResult later reads that state to
 * turn the returned Intent into an answer. Camera results carry a bitmap, which is saved as a JPEG
 * and answered as a file URI. Picker results answer with the content URI they return. The callback
 * is cleared before it is invoked, so a second result is dropped.
 */
package g.optional.rn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.facebook.react.bridge.Callback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One media request: starts the image picker or the camera and answers its JS callback once with
 * {"code":0,"uri":...} or the error JSON of JsonUtils.
 */
public class MediaRequest {
    /**
     * Set to null just before the answer is sent; null means this request has already been
     * answered.
     */
    private Callback mCallback;
    /**
     * Only startCamera sets this. It stays false for picker requests, which makes onActivityResult
     * read data.getData() instead of the "data" bitmap extra.
     */
    private boolean mCamera;
    /**
     * save reads this to choose the public pictures folder (true) or the app-specific external one
     * (false).
     */
    private boolean mShareDir;

    public MediaRequest(Callback callback) {
        mCallback = callback;
    }

    /** Opens the image picker. */
    public void startPhotoPicker(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
    }

    /** Opens the camera; the picture goes to the shared pictures folder when shareDir, else the app's own. */
    public void startCamera(Activity activity, int requestCode, boolean shareDir) {
        // Both flags must be set before the activity starts, because the result that reads them
        // arrives later through onActivityResult.
        mCamera = true;
        mShareDir = shareDir;
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    /** Answers the callback with the result of the started activity, once. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mCallback == null) {
            return;
        }
        String answer;
        // A non-OK result or a null Intent answers {"code":-1,"msg":"cancelled"} for both the
        // picker and the camera.
        if (resultCode != Activity.RESULT_OK || data == null) {
            answer = JsonUtils.error("cancelled");
        } else if (!mCamera) {
            answer = data.getData() == null ? JsonUtils.error("no image") : ok(data.getData());
        } else {
            // ACTION_IMAGE_CAPTURE is started without an output URI, so the camera returns its
            // picture as a bitmap in the "data" extra.
            Bitmap bitmap = data.getParcelableExtra("data");
            answer = bitmap == null ? JsonUtils.error("no image") : save(activity, bitmap);
        }
        // The field is cleared before invoking, so a repeated result hits the null guard and
        // returns without answering.
        Callback callback = mCallback;
        mCallback = null;
        callback.invoke(answer);
    }

    private String save(Activity activity, Bitmap bitmap) {
        // getExternalFilesDir may return null when external storage is unavailable; the next check
        // turns that into an error answer.
        File dir = mShareDir ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return JsonUtils.error("no pictures folder");
        }
        // The file is named from the current time in milliseconds, as IMG_<millis>.jpg.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 100 is the highest JPEG quality. The try-with-resources closes the stream on every
            // return path.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return JsonUtils.error("write failed");
            }
        } catch (IOException e) {
            // An IOException from opening or closing the file is answered with its message as msg.
            return JsonUtils.error(e.getMessage());
        }
        return ok(Uri.fromFile(file));
    }

    /**
     * Builds {"code":0,"uri":...}. A JSONException is rethrown unchecked, so callers need no
     * throws clause.
     */
    private static String ok(Uri uri) {
        try {
            return new JSONObject().put("code", 0).put("uri", uri.toString()).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
