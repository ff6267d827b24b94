/*
 * Checked exception for service bean calls that wraps an ApplicationException or a LoggedException
 * as its cause.
 */
package com.norritec.ejb.service;

import com.norritec.shared.common.ApplicationException;
import com.norritec.shared.common.LoggedException;

public class ServiceBeanException extends Exception {

    public ServiceBeanException (final ApplicationException e){
        super(e);
    }

    public ServiceBeanException(LoggedException e) {
        super(e);
    }
    
    /**
     * Casts the cause; a cause that is not a RuntimeException throws ClassCastException here.
     */
    public RuntimeException getOriginalException(){
        return (RuntimeException) getCause();
    }
}
