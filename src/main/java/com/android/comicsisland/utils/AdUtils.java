/*
 * Handles the start screen's adverts over one shared HttpClient. isAdEnabled reads the stored
 * config flag, and loadSplashAds fetches the advert list and parses its "info" array with Gson.
 * report sends a shown or clicked event and ignores the answer, and openAd hands an advert's link
 * to whatever app can view it.
 */
package com.android.comicsisland.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.comicsisland.http.AbstractCallback;
import com.android.comicsisland.http.HttpClient;
import com.android.comicsisland.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltario.advert.AdEvent;
import com.peltario.advert.callback.AdCallback;
import com.peltario.advert.callback.AdRequest;
import com.peltario.advert.model.AdBean;

import org.json.JSONObject;

import java.util.List;

/**
 * The start screen's adverts: whether they are on, loading them, reporting shows and clicks, and
 * opening one.
 */
public class AdUtils {
    private static final String SPLASH_URL = "http://api.example/advert/splash";
    private static final String REPORT_URL = "http://api.example/advert/report";
    private static final HttpClient httpClient = new HttpClient();

    /** Whether the app's config (from the server) turns the start screen's adverts on: "advert_enabled" is "1". */
    public static boolean isAdEnabled(Context context) {
        // Any other value, or no stored value, means off.
        return "1".equals(ConfigStore.getValue(context, "advert_enabled"));
    }

    public static void loadSplashAds(Context context, final AdCallback<List<AdBean>> callback) {
        httpClient.get(SPLASH_URL, new RequestParams(), new AbstractCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // The answer must be an object with an "info" array, e.g. {"info":[...]} gives
                    // a list of AdBean; a missing key or bad JSON goes to onFailure with the raw
                    // answer.
                    List<AdBean> adBeans = new Gson().fromJson(json.getJSONArray("info").toString(), new TypeToken<List<AdBean>>() {
                    }.getType());
                    callback.onSuccess(adBeans);
                } catch (Exception e) {
                    callback.onFailure(new AdRequest.RequestException(result, e));
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                // Network failures reach the callback wrapped in the same exception type as parse
                // failures.
                callback.onFailure(new AdRequest.RequestException(strMsg, t));
            }
        });
    }

    /** Tells the advert server that adBean was shown or clicked; once asks it to count the event once. */
    public static void report(AdBean adBean, AdEvent event, boolean once, String extra) {
        // With no advert there is nothing to report, so no request is made.
        if (adBean == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("id", adBean.getId());
        // The event goes by its enum constant name, and once as "1" or "0".
        params.put("event", event.name());
        params.put("once", once ? "1" : "0");
        params.put("extra", extra);
        // A null callback is passed, so nothing here sees the answer or a failure.
        httpClient.get(REPORT_URL, params, null);
    }

    public static void openAd(Activity activity, AdBean adBean) {
        // An advert with no link opens nothing.
        if (adBean != null && !TextUtils.isEmpty(adBean.getLinkUrl())) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adBean.getLinkUrl())));
            } catch (ActivityNotFoundException e) {
                // no installed app handles this link
            }
        }
    }
}
