/*
 * Cookie spec factory that postJson registers under the "comics" policy name; each newInstance
 * call hands the HTTP client a fresh JsonCookieSpec.
 */
package com.android.comicsisland.broadcast;

import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.params.HttpParams;

class JsonCookieSpecFactory implements CookieSpecFactory { 
	final TaskReceiver receiver;
	
	JsonCookieSpecFactory(TaskReceiver receiver){
		this.receiver = receiver;
	}

	public CookieSpec newInstance(HttpParams params) {
		return new JsonCookieSpec(this);
	}

}
