package com.norritec.ejb.liteservice.api;

import javax.ejb.ApplicationException;

/**
 * Exception thrown when a ServiceRemote operation fails. The message contains the actual cause.
 */
@ApplicationException /* transaction don't have to be rolled back when this exception is thrown */
public class ServiceException extends Exception {
    /**
     * Construct the exception
     * 
     * @param message
     *            the message
     */
    public ServiceException(String message) {
        super(message);
    }
}
