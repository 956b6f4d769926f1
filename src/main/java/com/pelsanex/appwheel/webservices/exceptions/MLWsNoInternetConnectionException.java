package com.pelsanex.appwheel.webservices.exceptions;

/**
 * Subtype of MLWsException, so a handler for MLWsException also catches this; catch it before the
 * parent to treat it on its own.
 */
public class MLWsNoInternetConnectionException extends MLWsException {

    private static final long serialVersionUID = 8981503594036089002L;

    /**
     * Creates a new instance of MLWsNoInternetConnectionException
     */
    public MLWsNoInternetConnectionException() {
        super();
    }

    /**
     * Creates a new instance of MLWsNoInternetConnectionException
     * with the specified message.
     *
     * @param message the detail message
     */
    public MLWsNoInternetConnectionException(String message) {
        super(message);
    }

}
