// Stand-in for the Facebook Android SDK (its 4.x artifacts need the pre-AndroidX support
// libraries and Facebook's servers, which are not to be had here): only the members this app calls.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
