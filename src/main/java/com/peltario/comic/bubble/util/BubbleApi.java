/*
 * Runs a blocking HttpLoader GET on a new thread for each call, unwraps the JSON envelope, and
 * posts the converted data to the main looper so callbacks may touch views. Calls are independent,
 * and results arrive in whatever order their threads finish.
 */
package com.peltario.comic.bubble.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peltario.txtreaderlib.network.http.HttpLoader;

import java.lang.reflect.Type;

/**
 * The bubble story server: a GET whose answer's data ({"code":200,"data":...}) reaches the
 * callback on the main thread (null when the call failed).
 */
public class BubbleApi {

    public static final String BASE_URL = "http://novel-api.example/api/bubble/";

    public interface Callback<T> {
        void onResult(T data);
    }

    public static <T> void get(final Context context, final String url, final Type type, final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                T data = null;
                // Text mode, with no headers and no body, makes a plain GET whose data is a UTF-8
                // string, hence the cast below.
                HttpLoader.Result result = new HttpLoader(context, false).load(url, null, null);
                if (result.isSuccess()) {
                    try {
                        JsonObject answer = new JsonParser().parse((String) result.data).getAsJsonObject();
                        JsonElement element = answer.get("data");
                        // A missing code field throws, as do malformed JSON and a Gson type
                        // mismatch; the catch turns each of these into null.
                        if (answer.get("code").getAsInt() == 200 && element != null) {
                            data = new Gson().fromJson(element, type);
                        }
                    } catch (RuntimeException notAnswer) {
                        data = null;
                    }
                }
                // Copied into a final local so the anonymous Runnable can capture it.
                final T answer = data;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(answer);
                    }
                });
            }
        }.start();
    }
}
