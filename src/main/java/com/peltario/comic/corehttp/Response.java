package com.peltario.comic.corehttp;

/**
 * A response of an {@link action.HttpService}; response interceptors see it before the caller.
 */
public class Response {
}
