/* Stand-in for React Native, the host that loads these modules: only the members this library calls. */
package com.facebook.react.modules.core;

public interface PermissionListener {
    /** Returns true once this listener may be dropped. */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
