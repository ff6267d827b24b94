// Stand-in for the framework's cache flush manager (the framework can't be had): no other node sends
// flush requests here, so the listener only logs its start and stop.
package com.norritec.shared.common.cache;

import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

public class CacheFlushManager {

  private static final Logger logger = LoggerFactory.getLogger(CacheFlushManager.class);

  public static void startListener(Object flusher) {
    logger.info("Cache flush listener started for " + flusher.getClass().getSimpleName());
  }

  public static void stopListener() {
    logger.info("Cache flush listener stopped");
  }
}
