package com.pelsanex.appwheel.webservices.exceptions;

/**
 * Subtype of MLWsException, so a handler for MLWsException also catches this; catch it before the
 * parent to treat it separately.
 */
public class MLWsSessionTimedOutException extends MLWsException {

    private static final long serialVersionUID = -8870988846468343182L;

    /**
     * Creates a new instance of MLWsSessionTimedOutException
     */
    public MLWsSessionTimedOutException() {
        super();
    }

    /**
     * Creates a new instance of MLWsSessionTimedOutException
     * with the specified message.
     *
     * @param message the detail message
     */
    public MLWsSessionTimedOutException(String message) {
        super(message);
    }

}
