/*
 * A blocking HTTP implementation of the novel API. Each public method packs its arguments into
 * ordered query parameters through params, or into a JSON body for the shelf call, and passes them
 * to request with the Java type its data should become. request builds the URL, sends a GET or a
 * POST, checks the HTTP status and then the envelope code, and ends by calling onError or
 * onSuccess.
 */
package com.android.comicsisland.story.service;

import com.android.comicsisland.bean.story.CateGoryBookBean;
import com.android.comicsisland.bean.story.SearchStoryResultBean;
import com.android.comicsisland.bean.story.StoryAddShelfBean;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.bean.story.StoryCategoryAsBean;
import com.android.comicsisland.bean.story.StoryPartBean;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryPayInfo;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls the novel backend over HTTP and parses its answers ({"code":200,"msg":...,"data":...}).
 * Each call blocks and answers on the calling thread; StoryApiServiceProxy runs them in the
 * background.
 */
public class StoryApiServiceImpl implements StoryApiService {

    /**
     * The value is in milliseconds and is used for both connecting and reading, so a stalled
     * server fails after about 20 seconds in either phase.
     */
    private static final int TIMEOUT = 20000;

    /**
     * The same Gson instance serializes the shelf body and parses every answer.
     */
    private final Gson gson = new Gson();

    @Override
    public void getGroupCategory(String type, String category, StoryRemoteCallBack callBack) {
        // params keeps insertion order, so the query reads ?type=...&category=... in that order.
        Map<String, String> params = params("type", type, "category", category);
        // The TypeToken keeps the full List<StoryCategoryAsBean> type so that Gson builds a typed
        // list, which a plain class literal cannot describe.
        request(GlobalStoryApi.URL_GET_GROUP_CATEGORY, params, null,
                new TypeToken<List<StoryCategoryAsBean>>() {}.getType(), callBack);
    }

    @Override
    public void getBookCategory(String categoryId, StoryRemoteCallBack callBack) {
        request(GlobalStoryApi.URL_GET_CATEGORY, params("cv", categoryId), null, StoryCategoryAsBean.class, callBack);
    }

    @Override
    public void getBooksByCategory(String categoryId, int sort, int pageIndex, int pageSize, StoryRemoteCallBack callBack) {
        Map<String, String> params = params("cv", categoryId, "sort", String.valueOf(sort),
                "pi", String.valueOf(pageIndex), "ps", String.valueOf(pageSize));
        request(GlobalStoryApi.URL_GET_BOOKS_BY_CATEGORY, params, null, CateGoryBookBean.class, callBack);
    }

    @Override
    public void asyncStoryInfo(String bookId, StoryRemoteCallBack callBack) {
        request(GlobalStoryApi.URL_GET_BOOK, params("bid", bookId), null, StoryBean.class, callBack);
    }

    @Override
    public void getBookVolumes(String bookId, int startOid, int count, StoryRemoteCallBack callBack) {
        Map<String, String> params = params("bid", bookId, "oid", String.valueOf(startOid), "count", String.valueOf(count));
        request(GlobalStoryApi.URL_GET_BOOK_VOLUMES, params, null,
                new TypeToken<List<StoryPartBean>>() {}.getType(), callBack);
    }

    @Override
    public void getPayBookVolumes(String bookId, int startOid, int count, StoryRemoteCallBack callBack) {
        // The user id is read from the global AppConfig at call time; a null uid is sent as an
        // empty value.
        Map<String, String> params = params("bid", bookId, "uid", AppConfig.userInfo.uid,
                "oid", String.valueOf(startOid), "count", String.valueOf(count));
        request(GlobalStoryApi.URL_GET_PAY_BOOK_VOLUMES, params, null, StoryPayInfo.class, callBack);
    }

    @Override
    public void getBooksByThink(String keyword, int pageIndex, int pageSize, StoryRemoteCallBack callBack) {
        Map<String, String> params = params("keyword", keyword, "pi", String.valueOf(pageIndex), "ps", String.valueOf(pageSize));
        request(GlobalStoryApi.URL_SEARCH_BOOK_THINK, params, null,
                new TypeToken<List<String>>() {}.getType(), callBack);
    }

    @Override
    public void getSearchBookResult(String keyword, int pageIndex, int pageSize, StoryRemoteCallBack<SearchStoryResultBean> callBack) {
        Map<String, String> params = params("keyword", keyword, "pi", String.valueOf(pageIndex), "ps", String.valueOf(pageSize));
        request(GlobalStoryApi.URL_SEARCH_STORY, params, null, SearchStoryResultBean.class, callBack);
    }

    @Override
    public void addUserBookShelf(StoryAddShelfBean shelfBean, StoryRemoteCallBack<String> callBack) {
        // Null params plus a body make request send a POST with no query string, and the data
        // comes back as raw text.
        request(GlobalStoryApi.URL_ADD_BOOK_SHELF, null, gson.toJson(shelfBean), String.class, callBack);
    }

    /**
     * Takes names and values in turn. The i + 1 bound drops a trailing name that has no value, and
     * a null value becomes "". For example, params("a", null, "b") gives {a=""}.
     */
    private static Map<String, String> params(String... namesAndValues) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1]);
        }
        return params;
    }

    /**
     * GET with the query params, or POST of the JSON body when one is given; the answer's data is
     * parsed as the given type. A String type gets the data's text as it came.
     */
    @SuppressWarnings("unchecked")
    private void request(String url, Map<String, String> params, String jsonBody, Type type, StoryRemoteCallBack callBack) {
        Object data;
        try {
            StringBuilder address = new StringBuilder(url);
            // Null or empty params leave the URL unchanged.
            if (params != null && !params.isEmpty()) {
                char separator = '?';
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    address.append(separator).append(entry.getKey()).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    separator = '&';
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(address.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            String text;
            try {
                // A non-null body switches the request to POST; otherwise HttpURLConnection sends
                // its default GET.
                if (jsonBody != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // The body has to be written before getResponseCode, because that call sends
                    // the request.
                    OutputStream output = connection.getOutputStream();
                    try {
                        output.write(jsonBody.getBytes("UTF-8"));
                    } finally {
                        output.close();
                    }
                }
                int status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    // Any status other than 200 is reported without reading the body, with the
                    // status as the code; for example, 404 becomes code 404 and msg "HTTP 404".
                    callBack.onError(new StoryRemoteResult.Error(status, "HTTP " + status));
                    return;
                }
                text = CommonUtils.readStream(connection.getInputStream());
            } finally {
                // disconnect runs both on the early error return and on the normal path.
                connection.disconnect();
            }
            // Text that is not a JSON object throws here, and the catch below reports it with code
            // -1.
            JsonObject answer = new JsonParser().parse(text).getAsJsonObject();
            // Gson fills only code and msg; a missing code stays 0 and fails the 200 check.
            StoryRemoteResult result = gson.fromJson(answer, StoryRemoteResult.class);
            if (result.code != StoryRemoteResult.CODE_OK) {
                callBack.onError(new StoryRemoteResult.Error(result.code, result.msg));
                return;
            }
            JsonElement element = answer.get("data");
            if (type == String.class) {
                // For example, data "ok" gives ok, data {"id":1} gives that JSON text, and missing
                // or null data gives "".
                data = element == null || element.isJsonNull() ? ""
                        : element.isJsonPrimitive() ? element.getAsString() : element.toString();
            } else {
                // When the data field is missing, fromJson yields null, and that null is passed to
                // onSuccess.
                data = gson.fromJson(element, type);
            }
        } catch (Exception e) {
            // Network, encoding and parse failures all end here with code -1 and the exception
            // message, which may be null.
            callBack.onError(new StoryRemoteResult.Error(-1, e.getMessage()));
            return;
        }
        // onSuccess is called outside the try, so an exception thrown by the callback is not also
        // reported through onError.
        callBack.onSuccess(data);
    }
}
