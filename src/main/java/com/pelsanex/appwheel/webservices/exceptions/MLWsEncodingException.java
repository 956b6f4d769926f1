package com.pelsanex.appwheel.webservices.exceptions;

/**
 * Subtype of MLWsException, so a handler for MLWsException also catches this unless it is caught
 * separately first.
 */
public class MLWsEncodingException extends MLWsException {

    /**
     * Changing this value stops earlier serialized instances from deserializing.
     */
    private static final long serialVersionUID = -5155989710076124796L;

    /**
     * Creates a new instance of MLWsEncodingException
     */
    public MLWsEncodingException() {
        super();
    }

    /**
     * Creates a new instance of MLWsEncodingException
     * with the specified message.
     *
     * @param message the detail message
     */
    public MLWsEncodingException(String message) {
        super(message);
    }

}
