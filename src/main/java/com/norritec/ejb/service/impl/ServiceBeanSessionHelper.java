package com.norritec.ejb.service.impl;

import com.norritec.base.api.service.RequestContext;
import com.norritec.base.support.context.SessionExecutable;
import com.norritec.base.support.service.ServiceReplayExecuter;
import com.norritec.ejb.service.ServiceBeanException;
import com.norritec.shared.common.Dom4JHelper;
import com.norritec.shared.common.LoggedException;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import org.dom4j.Document;
import org.dom4j.DocumentException;

/**
 * This subclass of the AbstractServiceBeanInvocationHelper runs the computation within a
 * database session, using the preCall, postCall, and computeWithTranslatedExceptions behaviors.
 * 
 */

public abstract class ServiceBeanSessionHelper<T> extends
    AbstractServiceBeanInvocationHelper<T> {

  private static final Logger logger = LoggerFactory.getLogger(ServiceBeanSessionHelper.class);

  /**
   * This method should be called by subclasses to do the computation of the business result. It
   * opens a session and commits the changes at the end.
   * 
   * @deprecated Use the {@link #executeInNewSession(String, RequestContext)} variant.
   */
  @Deprecated
  protected T executeInNewSession(RequestContext requestContext) throws ServiceBeanException {
    // A null connection name is passed through unchanged to the two-argument form.
    return executeInNewSession(null, requestContext);
  }

  /**
   * This method should be called by subclasses to do the computation of the business result. It
   * opens a session and commits the changes at the end.
   */
  protected T executeInNewSession(String connectionName, final RequestContext requestContext)
      throws ServiceBeanException {
    // The outer instance is captured because, inside the anonymous classes, an unqualified
    // compute() would resolve to the wrapper's own compute and recurse.
    final ServiceBeanSessionHelper<T> helper = this;
    ServiceBeanInvocationHelper<T> beanHelper = new OuterCallsInvocationHelper() {

      @Override
      public T compute() {
        SessionExecutable<T> executable = new SessionExecutable<T>() {
          @Override
          public T execute() {
            // The display profile is set up inside the session before the business computation
            // runs.
            requestContext.initializeDisplayProfile();
            T result = helper.compute();
            // The commit happens only if compute returns normally. An exception skips it.
            getSession().commit();
            return result;
          }

        };
        // The two variants differ only in this action and in whether a commit is made.
        return ServiceReplayExecuter.executeWithReplay(executable, connectionName, requestContext,
            ServiceReplayExecuter.ServiceAction.SCHEMA_BASED);
      }
    };
    return beanHelper.execute(requestContext);
  }

  /**
   * 
   * This method should be used to perform read only operations. If any DB writes need to occur in
   * the computed code, use
   * {@link #executeInNewSession(RequestContext)} so commit can occur
   * instead.
   * 
   * @deprecated Use the {@link #executeInReadOnlySession(String, RequestContext)} variant.
   */
  @Deprecated
  protected T executeInReadOnlySession(RequestContext requestContext) throws ServiceBeanException {
    return executeInReadOnlySession(null, requestContext);
  }

  /**
   * This method should be used to perform read only operations. If any DB writes need to occur in
   * the computed code, use
   * {@link #executeInNewSession(RequestContext)} so commit can occur
   * instead.
   */
  protected T executeInReadOnlySession(String connectionName, final RequestContext requestContext)
      throws ServiceBeanException {
    final ServiceBeanSessionHelper<T> helper = this;

    ServiceBeanInvocationHelper<T> beanHelper = new OuterCallsInvocationHelper() {

      @Override
      public T compute() {
        SessionExecutable<T> executable = new SessionExecutable<T>() {
          @Override
          public T execute() {
            requestContext.initializeDisplayProfile();
            // No commit is made here, so writes done by compute are not committed by this method.
            return helper.compute();
          }

        };
        return ServiceReplayExecuter.executeWithReplay(executable, connectionName, requestContext,
            ServiceReplayExecuter.ServiceAction.SCHEMA_BASED_READONLY);
      }
    };
    return beanHelper.execute(requestContext);
  }

  /**
   * Runs the computation between this helper's own preCall and postCall, so that overrides of
   * those in subclasses take effect.
   */
  private abstract class OuterCallsInvocationHelper extends ServiceBeanInvocationHelper<T> {

    @Override
    protected void preCall(RequestContext requestContext) {
      ServiceBeanSessionHelper.this.preCall(requestContext);
    }

    @Override
    protected void postCall(RequestContext requestContext) {
      ServiceBeanSessionHelper.this.postCall(requestContext);
    }
  }

  /**
   * Create a Document instance from the XML string, throw exception if parse fails
   * 
   * @param xmlString
   * @return Document Object
   */
  protected Document createDocument(String xmlString) {
    try {
      return Dom4JHelper.parseText(xmlString);
    } catch (DocumentException e) {
      // A parse failure becomes an unchecked exception that is logged here, with the full input
      // string in the message.
      throw LoggedException.wrap(logger,
          "Failed to parse xml string: '" + xmlString + "'", e);
    }
  }

}
