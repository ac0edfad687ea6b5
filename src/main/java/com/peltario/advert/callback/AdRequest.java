package com.peltario.advert.callback;

/**
 * An advert request.
 */
public class AdRequest {

    /** Why an advert request failed. */
    public static class RequestException extends Exception {

        public RequestException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
