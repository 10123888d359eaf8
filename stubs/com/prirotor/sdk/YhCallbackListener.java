// Stand-in for the maker's own SDK, which can't be had here (see README.md).
package com.prirotor.sdk;

/**
 * Stand-in for the maker's own sign-in and billing SDK: the answer of one call.
 */
public interface YhCallbackListener<T> {
    void callback(int code, T result);
}
