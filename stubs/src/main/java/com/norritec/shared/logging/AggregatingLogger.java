// Stand-in for the framework's call logger (the framework can't be had): logs each call's start and duration.
package com.norritec.shared.logging;

public class AggregatingLogger {

  private static final Logger logger = LoggerFactory.getLogger(AggregatingLogger.class);

  public static long logCallStart(Object parent, String action) {
    logger.debug("Start " + action);
    return System.currentTimeMillis();
  }

  public static void logCallCompletion(Object parent, String action, long startTime) {
    logger.debug("End " + action + " (" + (System.currentTimeMillis() - startTime) + " ms)");
  }
}
