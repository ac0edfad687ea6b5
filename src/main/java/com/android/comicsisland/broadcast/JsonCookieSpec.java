/*
 * Browser-compatible cookie spec for the JSON update request; its empty validate accepts every
 * cookie, so the inherited domain and path checks never reject one.
 */
package com.android.comicsisland.broadcast;

import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.cookie.BrowserCompatSpec;

class JsonCookieSpec extends BrowserCompatSpec {
	final JsonCookieSpecFactory factory;
	JsonCookieSpec(JsonCookieSpecFactory factory){
		this.factory = factory;
	}
    @Override
    public void validate(Cookie cookie, CookieOrigin origin) throws MalformedCookieException {
        // 不校验cookie
    }
}
