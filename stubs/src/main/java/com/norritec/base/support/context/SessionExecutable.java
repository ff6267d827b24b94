// Stand-in for the framework's unit of work (the framework can't be had): execute() runs in its
// own database session. A new session commits only through getSession().commit() and rolls back
// otherwise; a read-only session never commits. A checked exception from execute() comes out
// wrapped in LoggedException.
package com.norritec.base.support.context;

import com.norritec.base.api.Query;
import com.norritec.base.api.service.RequestContext;
import com.norritec.base.api.sql.PreparedStatement;
import com.norritec.shared.common.LoggedException;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

public abstract class SessionExecutable<T> {

  private static final Logger logger = LoggerFactory.getLogger(SessionExecutable.class);

  public abstract T execute() throws Exception;

  public T doInNewSession(String name, RequestContext requestContext) {
    return run(name, false);
  }

  public T doInReadOnlySession(String name) {
    return run(name, true);
  }

  public T doInReadOnlySession(String name, RequestContext requestContext) {
    return run(name, true);
  }

  private T run(String name, boolean readOnly) {
    FrameworkSession outer = SessionHolder.CURRENT.get();
    FrameworkSession session = new FrameworkSession(readOnly);
    SessionHolder.CURRENT.set(session);
    try {
      return execute();
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw LoggedException.wrap(logger, "Error in session " + name + ": " + e.getMessage(), e);
    } finally {
      session.end();
      SessionHolder.CURRENT.set(outer);
    }
  }

  protected FrameworkSession getSession() {
    return SessionHolder.CURRENT.get();
  }

  protected Query createQuery(String hql, String description) {
    return new Query(getSession()::getConnection, hql);
  }

  protected PreparedStatement createPreparedStatement(String sql, String description) {
    return getSession().createPreparedStatement(sql, description);
  }
}
