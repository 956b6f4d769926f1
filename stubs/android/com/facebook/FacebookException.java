// Stand-in for Facebook SDK 3's FacebookException, which no registry serves.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) { super(message); }
}
