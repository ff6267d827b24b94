package com.norritec.ejb.service.impl;

import com.norritec.base.api.service.RequestContext;
import com.norritec.base.support.context.ThreadlocalStorage;
import com.norritec.ejb.service.ServiceBeanException;
import com.norritec.shared.common.ApplicationException;
import com.norritec.shared.common.LoggedException;

/**
 * Class responsible for ensuring the proper environment is setup before
 * delegating to a service.
 * 
 */
public abstract class AbstractServiceBeanInvocationHelper<T> {

  /**
   * A subclass should implement a compute method which does the business computation.
   * 
   */
  protected abstract T compute();

  /**
   * This is called before the call to compute to do some preliminary request setup, such as
   * populating diagnostic context.
   * 
   */
  protected void preCall(RequestContext requestContext) {
    // The diagnostic context is filled in before thread storage is destroyed. Destroying it here
    // means compute always starts with no thread storage left from earlier work on this thread.
    requestContext.populateDiagnosticContext();
    // Clean up the thread storage
    ThreadlocalStorage.destroyThreadStorage();
  }

  /**
   * This is called after processing is complete and makes sure any clean up work is done.
   * 
   */
  protected void postCall(RequestContext requestContext) {
    // Thread storage is destroyed again so nothing built during compute outlives the request on
    // this thread.
    requestContext.clearDiagnosticContext();
    // Clean up the thread storage
    ThreadlocalStorage.destroyThreadStorage();
  }

  /**
   * This calls compute and translates exceptions thrown by compute to ServiceBeanExceptions.
   * 
   */
  protected T computeWithTranslatedExceptions(RequestContext requestContext)
      throws ServiceBeanException {
    // Only ApplicationException and LoggedException are translated. Any other runtime exception or
    // error from compute propagates unchanged.
    try {
      return compute();

    }
    // Application exceptions are simply wrapped and re-thrown
    catch (ApplicationException e) {
      throw new ServiceBeanException(e);

    }
    // Wrapped runtime exception. This could be wrapping any of a number of exceptions, so we just
    // wrap it again and rethrow the exception as a ServiceBeanException.
    catch (LoggedException e) {

      throw new ServiceBeanException(e);
    }

  }
}
