// Stand-in for the xUtils (lidroid) HttpHandler: its download states.
package com.lidroid.xutils.http;

public class HttpHandler {

    public enum State {
        WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
    }
}
