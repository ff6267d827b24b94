package com.norritec.ejb.mdb;

import java.math.BigInteger;

/**
 * Error message carrying a message parameter together with a fixed message category and number.
 */
public class ErrorMessage {
	
	private static BigInteger messageCategory=BigInteger.valueOf(11011);
	private static BigInteger messageNumber=BigInteger.valueOf(11330);
	
	
	private String messageParameter;
	
	public void setMessageParameter(String s) {
		messageParameter=s;
	}

	public static BigInteger getMessageCategory() {
		return messageCategory;
	}
	
	public static BigInteger getNumber() {
		return messageNumber;
	}
	
	public String getMessageParameter() {
		return messageParameter;
	}
	
	/**
	 * Returns the innermost cause of the given throwable, or the throwable itself if it has no cause.
	 * 
	 * @param throwable
	 *            the throwable to inspect, may be {@code null}
	 * @return the root cause, or {@code null} if {@code throwable} is {@code null}
	 */
	public static Throwable getCause(Throwable throwable) {
		if (throwable == null) {
			return null;
		}
		Throwable cause = getCause(throwable.getCause());
		if (cause == null) {
			cause = throwable;
		}
		return cause;
	}
}
