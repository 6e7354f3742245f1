package g.optional.rn;

import android.app.Fragment;

import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

/**
 * The permissions fragment: prompts through the Fragment's own permission request and hands the
 * answer to the listener of the last request. The rationale flag is the Fragment's own method.
 */
public class PermissionsFragment extends Fragment implements PermissionAwareActivity {
    private PermissionListener mPermissionListener;

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // Only the last listener is kept: a second request made before the first is answered
        // replaces it.
        mPermissionListener = listener;
        // This is the Fragment's own request, so the result comes back to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The listener is dropped once it answers that nothing more is waiting.
        if (mPermissionListener != null
                && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null;
        }
    }
}
