// Stand-in for the maker's own SDK, which can't be had here (see README.md).
package com.prirotor.sdk;

/**
 * Stand-in for the maker's own sign-in and billing SDK: the game's registration with it.
 */
public class AppInfo {
    public String appId;
    public String appKey;
    public String ext;
}
