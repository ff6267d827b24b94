// Stand-in for the framework's global context (the framework can't be had): the stand-in keeps no
// global context, so initializing it only logs a line.
package com.norritec.base.api.globalContext;

import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

public class GlobalContextHelper {

  private static final Logger logger = LoggerFactory.getLogger(GlobalContextHelper.class);

  public static void initialize() {
    logger.info("Global context initialized");
  }
}
