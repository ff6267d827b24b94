// Stand-in for the framework's session holder (the framework can't be had): the thread's current session.
package com.norritec.base.support.context;

public class SessionHolder {

  static final ThreadLocal<FrameworkSession> CURRENT = new ThreadLocal<FrameworkSession>();

  public static FrameworkSession getSession() {
    return CURRENT.get();
  }
}
