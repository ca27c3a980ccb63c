/*
 * Checked exception for network and task failures. The cause constructor copies the cause's
 * message, so getMessage reports it.
 */
package com.jh.exception;

public class JHException extends Exception {
	private static final long serialVersionUID = 1L;

	public JHException() {
	}

	public JHException(String message) {
		super(message);
	}

	public JHException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
