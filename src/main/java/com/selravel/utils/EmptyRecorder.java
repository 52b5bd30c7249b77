package com.selravel.utils;

/**
 * No-op hook; the parameters are not used.
 */
public class EmptyRecorder {
  /**
   * Does nothing.
   */
  public static void record(String path, String count) {
  }
}
