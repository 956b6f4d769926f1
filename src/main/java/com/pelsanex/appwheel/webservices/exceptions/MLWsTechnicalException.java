package com.pelsanex.appwheel.webservices.exceptions;

/**
 * Subtype of MLWsException, so a handler for MLWsException also catches this unless it is caught
 * separately first.
 */
public class MLWsTechnicalException extends MLWsException {

    private static final long serialVersionUID = 3172133367061280505L;

    /**
     * Creates a new instance of MLWsTechnicalException
     */
    public MLWsTechnicalException() {
        super();
    }

    /**
     * Creates a new instance of MLWsTechnicalException
     * with the specified message.
     *
     * @param message the detail message
     */
    public MLWsTechnicalException(String message) {
        super(message);
    }

}
