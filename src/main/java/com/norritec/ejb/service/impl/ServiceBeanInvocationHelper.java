package com.norritec.ejb.service.impl;

import com.norritec.base.api.service.RequestContext;
import com.norritec.ejb.service.ServiceBeanException;

/**
 * This subclass of the AbstractServiceBeanInvocationHelper runs the computation between the
 * preCall and postCall behaviors, translating exceptions.
 *
 */
public abstract class ServiceBeanInvocationHelper<T> extends AbstractServiceBeanInvocationHelper<T> {

  /**
   * This method should be called by subclasses to do the computation of the business result.
   */
  protected T execute(RequestContext requestContext) throws ServiceBeanException {

    // preCall sits outside the try, so if it throws, postCall does not run. Once compute has
    // started, postCall runs on success and on any exception.
    preCall(requestContext);

    try {
      return computeWithTranslatedExceptions(requestContext);
    } finally {
      postCall(requestContext);
    }
  }
}
