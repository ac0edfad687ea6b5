/*
 * Apache HttpClient cookie-spec factory bound to a BaseActivity; each newInstance call ignores its
 * params and returns a new ThirdBrowserCookieSpec that points back to this factory.
 */
package com.android.comicsisland.activity;

import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.params.HttpParams;

class ThirdActivityCookieSpecFactory implements CookieSpecFactory {
    final BaseActivity activity;

    ThirdActivityCookieSpecFactory(BaseActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public CookieSpec newInstance(HttpParams httpParams) {
    	return new ThirdBrowserCookieSpec(this);
    }
}
