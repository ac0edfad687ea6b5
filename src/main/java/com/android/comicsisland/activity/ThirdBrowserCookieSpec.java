/*
 * Browser-compatible cookie spec built by ThirdActivityCookieSpecFactory; validate delegates
 * straight to BrowserCompatSpec, so a cookie passes or throws MalformedCookieException exactly as
 * the base rules decide.
 */
package com.android.comicsisland.activity;

import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.cookie.BrowserCompatSpec;

class ThirdBrowserCookieSpec extends BrowserCompatSpec {
    final ThirdActivityCookieSpecFactory factory;

	ThirdBrowserCookieSpec(ThirdActivityCookieSpecFactory factory) {
		super();
		this.factory = factory;
	}

	@Override
    public void validate(Cookie cookie, CookieOrigin cookieOrigin) throws MalformedCookieException {
		super.validate(cookie, cookieOrigin);
    }
}
