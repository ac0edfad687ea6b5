package com.peltario.comic.corehttp;

/**
 * A request handed to an {@link action.HttpService}; request interceptors may replace it.
 */
public class Request {
}
