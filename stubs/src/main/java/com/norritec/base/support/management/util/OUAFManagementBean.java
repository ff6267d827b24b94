// Stand-in for the framework's MBean annotation (the framework can't be had): names the run modes
// an MBean class is registered for.
package com.norritec.base.support.management.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface OUAFManagementBean {
  MBeanTarget value();
}
