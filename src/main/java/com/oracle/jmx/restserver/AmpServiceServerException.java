package com.oracle.jmx.restserver;

/**
 * Raised when a REST bridge request can't be served: no JMX connection, a failed MBean operation
 * or an answer that can't be written as JSON.
 */
public class AmpServiceServerException extends Exception {

	private static final long serialVersionUID = 1L;

	public AmpServiceServerException(String message) {
		super(message);
	}
}
