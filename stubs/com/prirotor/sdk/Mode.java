// Stand-in for the maker's own SDK, which can't be had here (see README.md).
package com.prirotor.sdk;

/**
 * Stand-in for the maker's own sign-in and billing SDK (can't be had here): its run mode.
 */
public enum Mode {
    debug,
    release
}
