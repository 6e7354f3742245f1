/* Stand-in for React Native, the host that loads these modules: only the members this library calls. */
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, Throwable throwable);
}
