package com.pelsanex.appwheel.webservices.exceptions;

/**
 * Subtype of MLWsException, so a handler for MLWsException also catches this; catch it before the
 * parent to treat it separately.
 */
public class MLWsMalformedResponseException extends MLWsException {

    private static final long serialVersionUID = 1111780294444842350L;

    /**
     * Creates a new instance of MLWsMalformedResponseException
     */
    public MLWsMalformedResponseException() {
        super();
    }

    /**
     * Creates a new instance of MLWsMalformedResponseException
     * with the specified message.
     *
     * @param message the detail message
     */
    public MLWsMalformedResponseException(String message) {
        super(message);
    }

}
