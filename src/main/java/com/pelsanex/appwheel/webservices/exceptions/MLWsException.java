package com.pelsanex.appwheel.webservices.exceptions;

/**
 * Base of the web service failures handed to MLWsCallback.
 */
public class MLWsException extends Exception {

    private static final long serialVersionUID = 1L;

    public MLWsException() {
        super();
    }

    public MLWsException(String message) {
        super(message);
    }
}
