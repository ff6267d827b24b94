// Stand-in for the framework's logger factory (the framework can't be had).
package com.norritec.shared.logging;

public class LoggerFactory {

  public static Logger getLogger(Class<?> clazz) {
    return new Logger(clazz.getSimpleName());
  }

  public static Logger getLogger(String name) {
    return new Logger(name);
  }

  /** The stand-in has no log4j set-up to override. */
  public static void overrideLog4JProperties() {
  }
}
