package com.pelsanex.appwheel.webservices.exceptions;

/**
 * Subtype of MLWsException, so a handler for MLWsException also catches this unless it is caught
 * separately first.
 */
public class MLWsFunctionalException extends MLWsException {

    private static final long serialVersionUID = -4382534452084047734L;

    /**
     * Creates a new instance of MLWsFunctionalException
     */
    public MLWsFunctionalException() {
        super();
    }

    /**
     * Creates a new instance of MLWsFunctionalException
     * with the specified message.
     *
     * @param message the detail message
     */
    public MLWsFunctionalException(String message) {
        super(message);
    }

}
