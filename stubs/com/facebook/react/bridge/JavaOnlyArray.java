/* Stand-in for React Native, the host that loads these modules: only the members this library calls. */
package com.facebook.react.bridge;

import java.util.Arrays;
import java.util.List;

/** The host's array of values passed from JS. */
public class JavaOnlyArray implements ReadableArray {
    private final List<Object> mBackingList;

    private JavaOnlyArray(Object... values) {
        mBackingList = Arrays.asList(values);
    }

    public static JavaOnlyArray of(Object... values) {
        return new JavaOnlyArray(values);
    }

    @Override
    public int size() {
        return mBackingList.size();
    }

    @Override
    public String getString(int index) {
        return (String) mBackingList.get(index);
    }
}
