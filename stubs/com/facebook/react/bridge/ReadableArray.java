/* Stand-in for React Native, the host that loads these modules: only the members this library calls. */
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    String getString(int index);
}
