package com.selravel.utils;

/**
 * Native assistant that performs Bible-specific decoding/logic.
 *
 * Note: The class name and the native method name are referenced
 * from JNI code in the accompanying native library ("MyJni").
 */
public class Assistant {

  static {
    // A failed load is swallowed here; the later native call then throws UnsatisfiedLinkError,
    // which lookupRule turns into an empty string.
    try {
      System.loadLibrary("MyJni");
    } catch (Throwable ignored) {
    }
  }

  private static Assistant instance;

  /**
   * Lazy and unsynchronized, so two threads racing here may each build an instance; the object
   * holds no state, so either serves.
   */
  public static Assistant getInstance() {
    if (instance == null) {
      instance = new Assistant();
    }
    return instance;
  }

  private native String getrule(String path);

  /**
   * Proxy to the native implementation.
   */
  public String lookupRule(String path) {
    String result = "";
    try {
      result = getrule(path);
    } catch (Throwable ignored) {
      // Native errors yield an empty result
    }
    return result;
  }
}
