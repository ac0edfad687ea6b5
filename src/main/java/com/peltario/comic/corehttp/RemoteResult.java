package com.peltario.comic.corehttp;

/**
 * Outcome of a remote call.
 */
public class RemoteResult {

    /** A failed remote call. */
    public static class Error {
    }
}
