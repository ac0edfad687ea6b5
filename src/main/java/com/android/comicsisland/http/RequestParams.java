/*
 * Holds ordered name/value pairs that HttpClient turns into a UTF-8 query string for a get or a
 * form body for a post.
 */
package com.android.comicsisland.http;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request parameters: sent as the query string of a get, or as the form of a post.
 */
public class RequestParams {
    /**
     * Insertion-ordered; putting a key again replaces its value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        // A null key or value is dropped without notice.
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    List<NameValuePair> getParamsList() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    @Override
    public String toString() {
        // Form-encoded: a=1 and q="x y" give "a=1&q=x+y".
        return URLEncodedUtils.format(getParamsList(), "UTF-8");
    }
}
