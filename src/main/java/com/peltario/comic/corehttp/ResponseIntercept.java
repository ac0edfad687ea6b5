package com.peltario.comic.corehttp;

/**
 * Looks at each response before the caller gets it.
 */
public interface ResponseIntercept {

    void intercept(Response response);
}
