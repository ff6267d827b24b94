// Stand-in for the framework's second-level cache modes (the framework can't be had).
package com.norritec.shared.context;

public enum L2CacheMode {
  OFF, READ_ONLY
}
