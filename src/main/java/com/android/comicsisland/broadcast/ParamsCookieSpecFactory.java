/*
 * Cookie spec factory that postForm registers under the "comics" policy name; each newInstance
 * call returns a new ParamsCookieSpec for the client.
 */
package com.android.comicsisland.broadcast;

import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.params.HttpParams;

class ParamsCookieSpecFactory implements CookieSpecFactory {
	final TaskReceiver receiver;
	
	ParamsCookieSpecFactory(TaskReceiver receiver){
		this.receiver = receiver;
	}

	public CookieSpec newInstance(HttpParams params) {
		return new ParamsCookieSpec(this);
	}
}
