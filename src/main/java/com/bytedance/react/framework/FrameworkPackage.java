package com.bytedance.react.framework;

import com.bytedance.react.framework.modules.MultipeMediaModule;
import com.bytedance.react.framework.modules.PermissionsFragmentModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * The package an app registers with React Native: it creates this library's native modules.
 */
public class FrameworkPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The order matters: callers, the tests among them, cast element 0 to
        // PermissionsFragmentModule and element 1 to MultipeMediaModule.
        return Arrays.asList(new PermissionsFragmentModule(reactContext), new MultipeMediaModule(reactContext));
    }
}
