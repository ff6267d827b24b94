// Stand-in for the framework's application mode holder (the framework can't be had).
package com.norritec.shared.context;

public class ApplicationMode {

  private static ApplicationRunMode runMode;
  private static boolean development;
  private static L2CacheMode l2CacheMode;

  public static ApplicationRunMode getRunMode() {
    return runMode;
  }

  public static void setRunMode(ApplicationRunMode mode) {
    runMode = mode;
  }

  public static void isDevelopment(boolean isDevelopment) {
    development = isDevelopment;
  }

  public static L2CacheMode getL2CacheMode() {
    return l2CacheMode;
  }

  public static void setL2CacheMode(L2CacheMode mode) {
    l2CacheMode = mode;
  }
}
