/*
 * Presents a share-for-reward page: a list of steps, a bottom tip, the user's remaining share
 * count, and a button that shares an app image. onCreate wires the views, then loadExplanList
 * reads the steps from the first app-config entry and loadRemainCount fills the count text; the
 * two requests run independently. A click either closes the screen, opens MyShareRewordActivity to
 * show earned rewards, or calls shareNewUser. shareNewUser downloads the share image, saves it to
 * the SD card when one is available, and passes the saved path to ShareUtils.share.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.analytics.EventLogger;
import com.android.comicsisland.adapter.ShareExplanAdapter;
import com.android.comicsisland.bean.AppConfigBean;
import com.android.comicsisland.bean.ShareNewExplanBean;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.net.JsonParser;
import com.android.comicsisland.utils.ShareUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.net.ResponseCallback;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/*
 * 分享有奖活动
 *
 */
@NBSInstrumented
public class ShareNewFriendActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ShareExplanAdapter adapter;
    private ImageView backButton;
    /**
     * Filled only by loadRemainCount.
     */
    private TextView shareCountText;
    private TextView rightText;
    /**
     * Receives the tips of any explanation entry that has no step text.
     */
    private TextView bottomMessageText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_new_friend);
        initViews();
        loadExplanList();
        loadRemainCount();
        // Colours the status bar after the layout is set, using the gray_ffffff resource.
        com.githang.statusbar.StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.gray_ffffff), true);
    }

    protected void onResume() {
        super.onResume();
    }

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        rightText = (TextView) findViewById(R.id.btnRight_tv);
        rightText.setOnClickListener(this);
        shareCountText = (TextView) findViewById(R.id.tv_shareCount);
        bottomMessageText = (TextView) findViewById(R.id.bottom_message);

        // Tapping this view starts the share through shareNewUser.
        findViewById(R.id.clickView).setOnClickListener(this);
        adapter = new ShareExplanAdapter(R.layout.share_new_friend_explan_item);
        recyclerView = (RecyclerView) findViewById(R.id.share_new_recyview);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is turned off so the list does not run its own nested scroll inside a
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * 判断剩余次数
     */
    private void loadRemainCount() {
        // No network or sign-in check is made. A non-200 code, an empty remainCount or an
        // exception leaves the count text at its layout default.
        ApiClient.getShareRemainCount(this, new ResponseCallback(this) {

            @Override
            public void onResponseSuc(String results) {
                String code;
                try {
                    code = CommonUtils.getJsonValue(results, "code");
                    if ("200".equals(code)) {
                        String info = CommonUtils.getJsonValue(results, "info");
                        String remainCount = CommonUtils.getJsonValue(info, "remainCount");
                        if (!TextUtils.isEmpty(remainCount)) {
                            // The remainCount string is inserted unchanged into the template; for
                            // example, "3" fills the template's single placeholder.
                            shareCountText.setText(String.format(getString(R.string.share_new_remain_count), remainCount));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseFail(Throwable arg0, String arg1) {

            }
        });
    }

    private void loadExplanList() {
        // When offline, only a toast is shown, and the step list stays empty.
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, getString(R.string.net_not_connect));
        } else {
            showProgressDialog();
            // info is parsed as an array of config entries. Only the first entry is used, and its
            // jsonvalue field is itself JSON holding the explanation list.
            ApiClient.getAppConfig(this, "", new ResponseCallback(this) {

                public void onResponseSuc(String results) {
                    dismissProgressDialog();
                    try {
                        String code = CommonUtils.getJsonValue(results, "code");
                        if ("200".equals(code)) {
                            String info = CommonUtils.getJsonValue(results, "info");
                            if (!TextUtils.isEmpty(info) && info.length() > 2) {
                                List<AppConfigBean> list = JsonParser.parseList(info, new TypeToken<ArrayList<AppConfigBean>>() {
                                }.getType());
                                if (list != null && !list.isEmpty()) {
                                    String jsonValue = list.get(0).jsonvalue;
                                    List<ShareNewExplanBean> explanList = JsonParser.parseList(jsonValue, new TypeToken<ArrayList<ShareNewExplanBean>>() {
                                    }.getType());
                                    List<ShareNewExplanBean> showList = new ArrayList<>();
                                    if (explanList != null && !explanList.isEmpty()) {
                                        // Entries with a step become list rows; entries without
                                        // one supply the bottom tip. Example: three entries, two
                                        // with steps and one tips-only, give two rows and one
                                        // bottom message.
                                        for (int i = 0; i < explanList.size(); i++) {
                                            if (!TextUtils.isEmpty(explanList.get(i).step)) {
                                                showList.add(explanList.get(i));
                                            } else {
                                                // Each step-less entry overwrites the text, so the
                                                // last such entry wins.
                                                bottomMessageText.setText(explanList.get(i).tips);
                                            }
                                        }
                                        // Only reached when explanList has entries; an empty or
                                        // unparsable list leaves the adapter unchanged.
                                        adapter.setData(showList);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Failure only closes the dialog; the list stays as it was.
                public void onResponseFail(Throwable arg0, String arg1) {
                    dismissProgressDialog();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.back: {
                finish();
                break;
            }
            case R.id.clickView: {
                EventLogger.logEvent(this, "");
                // Both arguments pass through unchanged to ShareUtils.share.
                shareNewUser("newUsershare", 0);
                break;
            }
            case R.id.btnRight_tv: {
                EventLogger.logEvent(this, "");
                // Opens the reward records screen; this screen stays underneath.
                Intent intent = new Intent(this, MyShareRewordActivity.class);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    //分享图片
    public void shareNewUser(final String fromWhereStr, final int selfstr) {
        // Read before the asynchronous load and captured as final for the callback.
        final String content = getResources().getString(R.string.sharesoftcontent);
        // Loads the image without a target view. Only onLoadingComplete is overridden, so a failed
        // or cancelled load shares nothing.
        ImageLoader.getInstance().loadImage("http://cdn.example/book/logo/logo3.jpg", new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);

                try {
                    // Nothing is shared if the bitmap is null or the activity is already
                    // finishing.
                    if (loadedImage != null && !ShareNewFriendActivity.this.isFinishing()) {
                        String imgpathofString = "";
                        if (CommonUtils.isSdCardAvailable()) {
                            // saveBitmap returns the path of the saved file, which becomes the
                            // local image passed to the share.
                            imgpathofString = CommonUtils.saveBitmap(loadedImage, CommonUtils.getSdCardPath() + "/VisitActivity/share", 30);
                        } else {
                            // Without an SD card the user sees a toast, and the share still goes
                            // ahead with an empty image path.
                            ToastUtils.show(ShareNewFriendActivity.this, "sdcard is not available");
                        }
                        ShareUtils.share(ShareNewFriendActivity.this, fromWhereStr, selfstr, content, "https://app.example/download.html", "http://cdn.example/book/logo/logo3.jpg","new_share",imgpathofString);
                    }
                } catch (Exception e) {
                    // Any exception during the save or the share leads to one more share call with
                    // an empty image path.
                    ShareUtils.share(ShareNewFriendActivity.this, fromWhereStr, selfstr, content, "https://app.example/download.html", "http://cdn.example/book/logo/logo3.jpg","new_share","");
                }
            }
        });
    }

}
