/*
 * Checked exception that only wraps another throwable as its cause.
 */
package com.norritec.ejb.mdb;

public class MessageProcessingException extends Exception {

    public MessageProcessingException(Throwable e) {
        super(e);
    }

}
