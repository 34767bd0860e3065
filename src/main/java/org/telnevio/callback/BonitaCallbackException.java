package org.telnevio.callback;

/**
 * Thrown in case of callback issue 
 *
 */
public class BonitaCallbackException extends Exception {

	public BonitaCallbackException(String message) {
		super(message);
	}
	public BonitaCallbackException(String message, Throwable t) {
		super(message, t);
	}

}
