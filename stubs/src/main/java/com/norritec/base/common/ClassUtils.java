// Stand-in for the framework's class utilities (the framework can't be had): the loader that
// application resources are read from.
package com.norritec.base.common;

public class ClassUtils {

  public static ClassLoader getClassLoader() {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    return loader != null ? loader : ClassUtils.class.getClassLoader();
  }
}
