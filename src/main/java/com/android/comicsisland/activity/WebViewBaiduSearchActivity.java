/*
 * Shows a web search for a title, or a page passed in the "baiduurl" extra, inside a WebView built
 * in code, with toolbar buttons for back, forward, refresh, collecting and reading. When a page
 * finishes loading on one of five comic site prefixes, it injects that site's script from assets
 * and calls getPages(). Image URLs sent back through the "pageUrl" JavaScript interface become
 * pageSources, which turns on the compress button. The compress button opens a reader with those
 * pages. The collection button saves a screenshot of the WebView and opens a collection screen
 * with it. Every new page start clears pageSources, so the list always belongs to the current
 * page.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.utils.AssetUtils;
import com.android.comicsisland.utils.BitmapUtils2;
import com.android.comicsisland.utils.FileTypeUtils;
import com.android.comicsisland.utils.LogUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class WebViewBaiduSearchActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private WebView webView;
    private ImageView goBackButton;
    private ImageView forwardButton;
    private ImageView collectionButton;
    private ImageView compressButton;
    private ImageView refreshButton;
    private ImageView backButton;
    private LinearLayout webContainer;
    private String title;
    /**
     * The escaped search term is appended directly after "q=".
     */
    private String searchUrl = "https://yz.m.sm.cn/s?from=YOUR_PARTNER_ID&q=";
    private String siteName = null;
    /**
     * These five prefixes are matched in two ways: by string prefix in onPageFinished to pick a
     * script, and by host in isSourceSite to accept returned URLs.
     */
    private String qqUrl = "http://m.ac.qq.com";
    private String bukaUrl = "http://m.buka.cn";
    private String dmzjUrl = "http://m.dmzj.com";
    private String u17Url = "http://m.u17.com";
    private String muuUrl = "http://www.muu.com.cn";
    /**
     * Holds either null or a non-empty list, because parsePageUrls returns null for input that
     * yields no entries.
     */
    private List<SourceReadBean> pageSources = null;
    /**
     * The URL of the last page that finished loading. It is used by refresh, by the collection
     * extras and as the screenshot file name.
     */
    private String currentUrl = "";
    private String baiduUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_baidu_search);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        baiduUrl = intent.getStringExtra("baiduurl");
        initViews();

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (webView != null) {
            // resumeTimers and pauseTimers act on every WebView in the process, not just this one.
            webView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initViews() {
        refreshButton = (ImageView) findViewById(R.id.refresh);
        refreshButton.setOnClickListener(this);
        collectionButton = (ImageView) findViewById(R.id.collection);
        collectionButton.setOnClickListener(this);
        compressButton = (ImageView) findViewById(R.id.compress);
        compressButton.setOnClickListener(this);
        goBackButton = (ImageView) findViewById(R.id.goback);
        goBackButton.setOnClickListener(this);
        forwardButton = (ImageView) findViewById(R.id.forward);
        forwardButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.more_title_iv);
        // Created here and added to the container, so onDestroy can rely on it being non-null.
        webView = new WebView(this);
        webContainer = (LinearLayout) findViewById(R.id.layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        // The drawing cache must be on for cacheScreenshot to get a bitmap from getDrawingCache.
        webView.setDrawingCacheEnabled(true);
        webContainer.addView(webView);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setDatabaseEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Forces software rendering on API 11 and above. The catch covers devices where
                // the method is missing.
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (NoSuchMethodError e) {
        }
        webView.setWebViewClient(new PageClient());
        // Exposes PageUrl to page scripts under the name "pageUrl". Only methods marked with
        // JavascriptInterface are callable from them.
        webView.addJavascriptInterface(new PageUrl(), "pageUrl");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);

            }
        });

        // A passed URL wins over the search. Its presence also changes the title format in
        // onPageFinished.
        if (!TextUtils.isEmpty(baiduUrl)) {
            webView.loadUrl(baiduUrl);
        } else {
            // "%" is escaped first so the escapes added after it are not encoded twice. With "%"
            // last, "&" would turn into "%26" and then into "%2526".
            webView.loadUrl(searchUrl + (title + getString(R.string.comic_name)).replace("%", "%25").replace("&", "%26").replace("#", "%23").replace("+", "%2B"));
        }
    }

    /**
     * 供页面脚本回传图片地址列表（逗号分隔）
     */
    private class PageUrl {
        @JavascriptInterface
        public void getPageUrls(String pageurls) {
            final List<SourceReadBean> sources = parsePageUrls(pageurls);
            runOnUiThread(new Runnable() {
                public void run() {
                    // Drops results unless the page now showing is on one of the five site hosts,
                    // so a script reply cannot fill pageSources for another page.
                    if (webView == null || !isSourceSite(webView.getUrl())) {
                        return;
                    }
                    pageSources = sources;
                    if (compressButton != null) {
                        if (pageSources != null) {
                            compressButton.setImageDrawable(getResources().getDrawable(R.drawable.can_compress));
                        } else {
                            compressButton.setImageDrawable(getResources().getDrawable(R.drawable.compress));
                        }
                    }
                }
            });
        }
    }

    private boolean isSourceSite(String url) {
        // An empty URL, or one with no host, never counts as a source site.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        String[] sites = {qqUrl, bukaUrl, dmzjUrl, u17Url, muuUrl};
        for (String site : sites) {
            // Compares only the host, ignoring case. Scheme and path are ignored, so an https page
            // on one of these hosts still matches.
            if (host.equalsIgnoreCase(Uri.parse(site).getHost())) {
                return true;
            }
        }
        return false;
    }

    private class PageClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            try {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded inside this WebView and not handed to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Cleared on each new page so the compress button cannot open images from the previous
            // page.
            pageSources = null;
            if (compressButton != null) {
                compressButton.setImageDrawable(getResources().getDrawable(R.drawable.compress));
            }
            showLoadingView(getString(R.string.loading));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Recorded before script injection, so refresh and the collection extras always use
            // the last finished URL.
            currentUrl = url;
            dismissLoadingView();
            // 按站点注入抓取图片地址的脚本
            String js = "";
            // Uses prefix matching with the exact scheme, so an https URL on one of these sites
            // gets no script and leaves siteName empty.
            if (url.startsWith(qqUrl)) {
                siteName = getString(R.string.qq_comic);
                js = AssetUtils.readText(WebViewBaiduSearchActivity.this, "js/m.ac.qq.com.js");
            } else if (url.startsWith(bukaUrl)) {
                siteName = getString(R.string.buka_comic);
                js = AssetUtils.readText(WebViewBaiduSearchActivity.this, "js/m.buka.cn.js");
            } else if (url.startsWith(dmzjUrl)) {
                siteName = getString(R.string.dmzj_comic);
                js = AssetUtils.readText(WebViewBaiduSearchActivity.this, "js/m.dmzj.com.js");
            } else if (url.startsWith(u17Url)) {
                siteName = getString(R.string.u17_comic);
                js = AssetUtils.readText(WebViewBaiduSearchActivity.this, "js/m.u17.com.js");
            } else if (url.startsWith(muuUrl)) {
                siteName = getString(R.string.muu_comic);
                js = AssetUtils.readText(WebViewBaiduSearchActivity.this, "js/www.muu.com.cn.js");
            } else {
                siteName = "";
            }
            if (!TextUtils.isEmpty(js)) {
                // The script must be loaded first so that getPages() is defined when the second
                // call runs.
                view.loadUrl("javascript:" + js);
                view.loadUrl("javascript:getPages()");
            }
            if (titleView != null) {
                // Search results show "title - siteName". When the site is unknown, siteName is
                // "", giving "title - ".
                if (TextUtils.isEmpty(baiduUrl)) {
                    titleView.setText(title + " - " + siteName);
                } else {
                    titleView.setText(title);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            dismissLoadingView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the screen instead of going back in the WebView history. The goback
            // button does that.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.collection:
                // The screenshot may be null if saving failed, and the intent is still sent with
                // it.
                Uri uri = cacheScreenshot();
                LogUtils.debug("devuser", "uri===================" + uri);
                Intent intent = new Intent(this, CollectionBaiduSearchActivity.class);
                intent.putExtra("imageuri", uri);
                intent.putExtra("name", title + " - " + siteName);
                intent.putExtra("currenturl", currentUrl);
                startActivity(intent);
                break;
            case R.id.goback:
                if (webView != null) {
                    webView.goBack();
                }
                break;
            case R.id.forward:
                if (webView != null) {
                    webView.goForward();
                }
                break;
            case R.id.compress:
                // Without an accepted list from the page script, this shows a toast instead of
                // opening the reader.
                if (pageSources != null && !pageSources.isEmpty()) {
                    Intent intentRead = new Intent(this, ComicPortraitViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("localRead", "compresspages");
                    bundle.putSerializable("pageurls", (Serializable) pageSources);
                    bundle.putString("partnum",title + " - " + siteName);
                    intentRead.putExtra("readinfo", bundle);
                    startActivity(intentRead);
                } else {
                    ToastUtils.show(this, getString(R.string.compress_not_support));
                }
                break;
            case R.id.refresh:
                // Does nothing until at least one page has finished loading.
                if (webView != null && !TextUtils.isEmpty(currentUrl)) {
                    webView.loadUrl(currentUrl);
                }
                break;

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private Uri cacheScreenshot() {
        try {
            String name = currentUrl;
            Bitmap bmp = webView.getDrawingCache();
            // Saves to the "DownloadPath" preference folder plus "/webviewcache/", with a file
            // name derived from currentUrl.
            return BitmapUtils2.saveBitmap(bmp, SpUtils.getString(this, "DownloadPath", "path", "") + "/webviewcache/", FileTypeUtils.toFileName(name));
        } catch (OutOfMemoryError oe) {
            oe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both out-of-memory and other failures end here and return null.
        return null;
    }

    private List<SourceReadBean> parsePageUrls(String pageurls) {
        List<SourceReadBean> pageSource = null;
        if (!TextUtils.isEmpty(pageurls)) {
            // split drops trailing empty strings, so "a,b," gives two entries, while "," gives an
            // empty array and the method returns null.
            String[] pages = pageurls.split(",");
            if (pages != null && pages.length > 0) {
                pageSource = new ArrayList<SourceReadBean>();
                for (int i = 0; i < pages.length; i++) {
                    SourceReadBean sourceRead = new SourceReadBean();
                    sourceRead.imgurl = pages[i];
                    pageSource.add(sourceRead);
                }
            }
        }
        return pageSource;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes children and then destroys the WebView, which onResume and onPause then no
        // longer touch.
        webView.removeAllViews();
        webView.destroy();
    }

}
