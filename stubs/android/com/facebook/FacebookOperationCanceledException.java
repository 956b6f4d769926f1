// Stand-in for Facebook SDK 3's FacebookOperationCanceledException, which no registry serves.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) { super(message); }
}
