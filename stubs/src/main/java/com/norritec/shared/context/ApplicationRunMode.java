// Stand-in for the framework's run modes (the framework can't be had).
package com.norritec.shared.context;

public enum ApplicationRunMode {
  EJB, WEB_APP, WL_TPW
}
