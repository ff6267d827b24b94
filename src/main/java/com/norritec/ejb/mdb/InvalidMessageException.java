/*
 * Checked exception carrying a text message and, optionally, the exception that caused it.
 */
package com.norritec.ejb.mdb;

public class InvalidMessageException extends Exception {

    public InvalidMessageException(String string, Exception e) {
        super(string, e);
    }

    public InvalidMessageException(String string) {
        super(string);
    }

}
