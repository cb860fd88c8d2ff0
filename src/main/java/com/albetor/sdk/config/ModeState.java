/*
 * Holds the process-wide mode, threshold and server URL in volatile static fields, so a value set
 * on one thread is seen by later reads on other threads. Each field is updated on its own; nothing
 * updates several fields together. These values are separate from MatoConfig's own mode field.
 */
package com.albetor.sdk.config;

public final class ModeState
{
  /**
   * Defaults to 2, so isModeTwo is true until setMode is called.
   */
  private static volatile int mode = 2;
  private static volatile int threshold = 10;
  private static volatile String serverUrl = null;

  public static int getMode()
  {
    return mode;
  }

  public static void setMode(int value)
  {
    mode = value;
  }

  public static int getThreshold()
  {
    return threshold;
  }

  public static void setThreshold(int value)
  {
    threshold = value;
  }

  public static String getServerUrl()
  {
    return serverUrl;
  }

  public static void setServerUrl(String value)
  {
    serverUrl = value;
  }

  /**
   * A threshold of -1 means unset; the default is 10.
   */
  private static boolean isThresholdUnset()
  {
    return threshold == -1;
  }

  public static boolean isModeZero()
  {
    return mode == 0;
  }

  public static boolean isModeOne()
  {
    return mode == 1;
  }

  public static boolean isModeTwo()
  {
    return mode == 2;
  }
}
