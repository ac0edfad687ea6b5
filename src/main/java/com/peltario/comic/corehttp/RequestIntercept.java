package com.peltario.comic.corehttp;

/**
 * Looks at or replaces each request before the service gets it.
 */
public interface RequestIntercept {

    Request intercept(Request request);
}
