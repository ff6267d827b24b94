// Stand-in for the framework's grid node (the framework can't be had): no cluster is rebuilt. The
// node counts as started when the setting spl.runtime.grid.node is true; start and shutdown log a
// line.
package com.norritec.base.support.grid.node;

import com.norritec.shared.environ.ApplicationProperties;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

public class OnlineGridNode {

  private static final Logger logger = LoggerFactory.getLogger(OnlineGridNode.class);

  private static boolean started;

  public static boolean shouldBootGridNode() {
    return ApplicationProperties.getNullableBooleanProperty("spl.runtime.grid.node");
  }

  public static synchronized void startup() {
    if (shouldBootGridNode() && !started) {
      started = true;
      logger.info("Grid node started");
    }
  }

  public static synchronized void shutdownIfStarted() {
    if (started) {
      started = false;
      logger.info("Grid node shut down");
    }
  }
}
