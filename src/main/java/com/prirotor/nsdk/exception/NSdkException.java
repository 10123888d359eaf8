/*
 * Checked exception for SDK errors. Its three constructors pass the message and cause straight
 * through to Exception.
 */
package com.prirotor.nsdk.exception;

/**
 * sdk Exception
 */
public class NSdkException extends Exception {

	    public NSdkException() {
	        super();
	    }

	    public NSdkException(String message) {
	        super(message);
	    }

	    public NSdkException(String message, Throwable cause) {
	        super(message, cause);
	    }
	
}
