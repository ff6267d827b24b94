// Stand-in for the framework's context holder (the framework can't be had): the context
// ContextFactory created last.
package com.norritec.base.support.context;

public class ContextHolder {

  private static volatile ApplicationContext context;

  public static ApplicationContext getContext() {
    return context;
  }

  static void setContext(ApplicationContext applicationContext) {
    context = applicationContext;
  }
}
