// Stand-in for the framework's context factory (the framework can't be had): creates the
// application context that ContextHolder hands out.
package com.norritec.base.support.context;

import com.norritec.shared.logging.LoggerFactory;

public class ContextFactory {

  public ApplicationContext createDefaultContext() {
    ApplicationContext context = new ApplicationContext();
    ContextHolder.setContext(context);
    LoggerFactory.getLogger(ContextFactory.class).info("Application context started");
    return context;
  }
}
