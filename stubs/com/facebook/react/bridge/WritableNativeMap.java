/* Stand-in for React Native, the host that loads these modules: only the members this library calls. */
package com.facebook.react.bridge;

import java.util.HashMap;

/** The host's map handed back to JS; toHashMap lets the host read it. */
public class WritableNativeMap implements WritableMap {
    private final HashMap<String, Object> mBackingMap = new HashMap<>();

    @Override
    public void putString(String key, String value) {
        mBackingMap.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mBackingMap.put(key, value);
    }

    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(mBackingMap);
    }
}
