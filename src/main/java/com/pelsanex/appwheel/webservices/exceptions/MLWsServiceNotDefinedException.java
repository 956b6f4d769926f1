package com.pelsanex.appwheel.webservices.exceptions;

/**
 * Subtype of MLWsException, so a handler for MLWsException also catches this; catch it before the
 * parent to treat it separately.
 */
public class MLWsServiceNotDefinedException extends MLWsException {

    private static final long serialVersionUID = -7793012800905797636L;

    /**
     * Creates a new instance of MLWsServiceNotDefinedException
     */
    public MLWsServiceNotDefinedException() {
        super();
    }

    /**
     * Creates a new instance of MLWsServiceNotDefinedException
     * with the specified message.
     *
     * @param message the detail message
     */
    public MLWsServiceNotDefinedException(String message) {
        super(message);
    }

}
