/*
 * Instance methods forward a string to a native digest function and a width and height to native
 * OpenGL setup.
 */
package org.cocos2dx.lib;

public class YHGetMD5 {
  private static native String nativeGetMD5(String input);
  
  private static native void nativeInitCocos2dxOpenGL(int width, int height);
  
  public String getMD5(String input)
  {
    return nativeGetMD5(input);
  }
  
  public void initCocos2dxOpenGL(int width, int height)
  {
    nativeInitCocos2dxOpenGL(width, height);
  }
}
