// Stand-in for the framework's MBean targets (the framework can't be had): the run modes an MBean
// is registered for; ALL registers it in every mode.
package com.norritec.base.support.management.util;

public enum MBeanTarget {
  ALL
}
