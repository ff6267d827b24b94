// Stand-in for the framework's context factory (the framework can't be had): creates the
// application context that ContextHolder hands out.
package com.norritec.base.support.context;

public class ContextFactory {

  public ApplicationContext createDefaultContext() {
    ApplicationContext context = new ApplicationContext();
    ContextHolder.setContext(context);
    return context;
  }
}
