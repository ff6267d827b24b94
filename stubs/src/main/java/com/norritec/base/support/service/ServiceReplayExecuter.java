// Stand-in for the framework's service executer (the framework can't be had): runs the executable
// once, in a new session, or in a read-only one for the read-only action; nothing is replayed.
package com.norritec.base.support.service;

import com.norritec.base.api.service.RequestContext;
import com.norritec.base.support.context.SessionExecutable;

public class ServiceReplayExecuter {

  public enum ServiceAction { SCHEMA_BASED, SCHEMA_BASED_READONLY }

  public static <T> T executeWithReplay(SessionExecutable<T> executable, String name, RequestContext requestContext,
      ServiceAction action) {
    if (action == ServiceAction.SCHEMA_BASED_READONLY) {
      return executable.doInReadOnlySession(name, requestContext);
    }
    return executable.doInNewSession(name, requestContext);
  }
}
