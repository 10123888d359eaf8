package org.cocos2dx.lua;

/**
 * The update download that reports its failures through DownloadExceptionHandler.
 */
public class DownloadUpdatePackage {
}
