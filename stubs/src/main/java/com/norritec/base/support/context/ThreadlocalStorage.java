// Stand-in for the framework's per-thread storage (the framework can't be had): the stand-in keeps
// nothing per thread between calls, so there is nothing to destroy.
package com.norritec.base.support.context;

public class ThreadlocalStorage {

  public static void destroyThreadStorage() {
  }
}
