package com.peltario.comic.corehttp.action;

/**
 * The remote calls that {@link com.peltario.comic.corehttp.HttpHelper} wraps with its interceptors.
 */
public interface HttpService {
}
