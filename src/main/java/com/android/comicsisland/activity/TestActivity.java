/*
 * A scratch screen for exercising network helpers. onCreate derives a host-less path from a sample
 * image URI, reads device identifiers, and fetches an ad endpoint on a background thread, logging
 * the body. onResume walks a chain of redirect URLs from HttpDnsUtil. requestBigBook posts a book
 * id with request code 103, and onRequestSuccess turns a successful reply into the first
 * BigBookBean, posted as an event on the default EventBus.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.event.BookDetailEvent;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.HttpDnsUtil;
import com.android.comicsisland.utils.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class TestActivity extends BaseActivity {
    private ImageView testImage;
    String bigBookId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        testImage = (ImageView) findViewById(R.id.testActivityImage);
        String file = "http://img.my.csdn.net/uploads/201407/26/1406383299_1976.jpg";
        URI uri = URI.create(file);
        // Removes the host text from the full URI string, leaving the scheme, the slashes and the
        // path.
        String path = uri.toString().replace(uri.getHost(), "");
        String imei = DeviceUtils.getImei(this);
        String macAddress = DeviceUtils.getMacAddress();
        System.out.print(imei);
        // The fetch runs off the main thread, since Android throws when network I/O is done on the
        // UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchUrl(adUrl, "logtest2");
            }
        }).start();
    }

    /**
     * Read by the thread started in onCreate; field initializers run when the instance is
     * constructed, before onCreate, so the value is already set.
     */
    private String adUrl = "http://comic-api.example/comic_v2/getproad?maxtargetmethod=99&appType=6&adgroupid=159&channel=manhuadao&platformtype=1&appversion=4.6.60&appVersionName=4.6.60&channelId=manhuadao";

    private void fetchUrl(String s_url,String comicId) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(s_url);
            String host = url.getHost();
            String newUrl = HttpDnsUtil.resolveHost(host);
            if (newUrl != null) {
                conn = (HttpURLConnection) url.openConnection();
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            // The Host header is set explicitly to the host name of the original URL.
            conn.setRequestProperty("Host", host);
            // Only the connect phase has a 10-second limit; no read timeout is set.
            conn.setConnectTimeout(10000);//设置超时时间
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            InputStream in = null;
            // Only a 200 response is read. Lines are joined without their line breaks, and the
            // whole body is logged at once.
            if (conn.getResponseCode() == 200) {
                in = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String content = "";
                String line;
                while ((line = reader.readLine()) != null) {
                    content += line;
                }
                Log.e("----", content);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Disconnect runs on both success and failure; the null check covers a failure before
            // openConnection assigns conn.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The redirect chain is walked again on every resume.
        followRedirects();
    }

    /**
     * Each call passes the previous result back into HttpDnsUtil.getRedirectUrl, starting from an
     * empty string, and logs each non-empty URL. The loop ends at the first null or empty result,
     * because TextUtils.isEmpty treats both the same.
     */
    public void followRedirects() {
        String redirectUrl = "";
        boolean shoudRedirect = true;
        while (shoudRedirect) {
            redirectUrl = HttpDnsUtil.getRedirectUrl(redirectUrl);
            if (TextUtils.isEmpty(redirectUrl)) {
                shoudRedirect = false;
                continue;
            }
            Log.i(TestActivity.class.getSimpleName(), "newUrl=" + redirectUrl);
        }
    }

    public void requestBigBook() {
        JSONObject object = new JSONObject();
        try {
            object.put("bigbookid", bigBookId);
            // The base class sends the request, and its reply comes back to onRequestSuccess or
            // onRequestError.
            postRequest(AppConfig.SERVER_URL + AppConfig.BIG_BOOK_URL, object.toString(), true, 103);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRequestError(Throwable ex, String strErrMsg, int requestCode, String requestUrl) {
        super.onRequestError(ex, strErrMsg, requestCode, requestUrl);
    }

    @Override
    protected void onRequestSuccess(String json, int requestCode) {
        super.onRequestSuccess(json, requestCode);
        String code = CommonUtils.getJsonValue(json, "code");
        // Any code other than the string "200" ends handling with nothing posted.
        if (!"200".equals(code)) {
            return;
        }
        String info = CommonUtils.getJsonValue(json, "info");
        List<BigBookBean> bigBooks = new ArrayList<>();
        String comicDetail = CommonUtils.getJsonValue(info, "comicsdetail");
        // A value of two characters or fewer, such as "[]", is treated as having no book to
        // report.
        if (comicDetail == null || comicDetail.length() <= 2) {
            return;
        }
        Type type = new TypeToken<ArrayList<BigBookBean>>() {
        }.getType();
        Gson gson = new Gson();
        bigBooks = gson.fromJson(comicDetail, type);
        if (bigBooks != null && bigBooks.size() > 0) {
            BigBookBean bigBook = bigBooks.get(0);
            if (null != bigBook) {
                String bigBookJson = JsonUtils.toJson(bigBook);
                // The event carries the simple name of BookDetailEvent as its key and the bean
                // re-serialized to JSON as its payload.
                EventBus.getDefault().post(new EventMessage(BookDetailEvent.class.getSimpleName(), bigBookJson));
            }
        }
    }
}
