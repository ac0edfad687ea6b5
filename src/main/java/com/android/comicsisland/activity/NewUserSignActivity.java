/*
 * Gives new users a grid of books from the server's rank list, plus the time left in their
 * new-user free period. onCreate gets the SignManager instance and calls init, logs an event and
 * builds the image options. It then wires the views and starts two independent requests:
 * loadRankList fills the three-column grid and loadNewUserDeadline fills the deadline text. Each
 * request handles its own response, and neither depends on the other. Tapping the back button or
 * the click area closes the screen; the click area logs an event first.
 */
package com.android.comicsisland.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.analytics.EventLogger;
import com.android.comicsisland.adapter.GridSpacingDecoration;
import com.android.comicsisland.adapter.NewUserRecommendAdapter;
import com.android.comicsisland.bean.CategoryRightBean;
import com.android.comicsisland.bean.UserInfoBean;
import com.android.comicsisland.sign.SignManager;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppData;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.net.JsonParser;
import com.android.comicsisland.utils.TimeFormatter;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.net.ResponseCallback;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.HeaderSpanSizeLookup;
import com.quadelia.hfrecyleviewlib.utils.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/*
 * 赠送首次签到的漫画
 *
 */
@NBSInstrumented
public class NewUserSignActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 处理签到
     */
    public SignManager signManager;

    private RecyclerView recyclerView;
    private NewUserRecommendAdapter adapter;
    private DisplayImageOptions imageOptions;
    private ImageView backButton;
    private TextView deadlineText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_sign);
        signManager = SignManager.getInstance(this);

        signManager.init();
        EventLogger.logEvent(this, "");
        // The same placeholder covers loading, an empty URI and failure. Images are cached on disk
        // but not in memory and decoded as RGB_565, which uses two bytes per pixel instead of
        // four.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_bookrack).showImageForEmptyUri(R.drawable.loading_bookrack).showImageOnFail(R.drawable.loading_bookrack).cacheInMemory(false)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        initViews();
        loadRankList();
        loadNewUserDeadline();
        // Colours the status bar after the layout is set, using the gray_ffffff resource.
        com.githang.statusbar.StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.gray_ffffff), true);
    }

    protected void onResume() {
        super.onResume();
    }

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        deadlineText = (TextView) findViewById(R.id.tv_deadline);

        findViewById(R.id.clickView).setOnClickListener(this);
        // Created before the layout manager, because the span lookup below needs it.
        adapter = new NewUserRecommendAdapter(R.layout.new_user_recommend_item, ImageLoader.getInstance(), imageOptions);
        recyclerView = (RecyclerView) findViewById(R.id.collect_book_recyview);
        recyclerView.setAdapter(adapter);
        // The grid uses three columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);

        // The lookup gets both the adapter and the manager so it can decide, per position, how
        // many of the three spans an item takes.
        HeaderSpanSizeLookup headerSpanSizeLookup = new HeaderSpanSizeLookup();
        headerSpanSizeLookup.setAdapter(adapter);
        headerSpanSizeLookup.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(headerSpanSizeLookup);
        recyclerView.setLayoutManager(gridLayoutManager);

        // A right padding of minus 8dp is paired with the 8dp value passed to the spacing
        // decoration on the next line.
        recyclerView.setPadding(0, 0, -DensityUtils.dpToPx(8.0F), 0);
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtils.dpToPx(8.0F), DensityUtils.dpToPx(10.0F), 0));

        // Nested scrolling is turned off so the grid does not run its own nested scroll inside a
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
    }

    private void loadNewUserDeadline() {
        // Only a signed-in user is looked up; otherwise the deadline text keeps its layout
        // default.
        if (!TextUtils.isEmpty(AppData.currentUser.uid)) {
            ApiClient.getUserInfo(this, AppData.currentUser.uid, new ResponseCallback(this) {

                @Override
                public void onResponseSuc(String results) {
                    try {
                        if (!TextUtils.isEmpty(results)) {
                            String info = CommonUtils.getJsonValue(results, "info");
                            UserInfoBean userBean = JsonParser.parseObject(info, UserInfoBean.class);
                            if (userBean != null) {
                                // newusertime is treated as a count of seconds. A non-numeric
                                // value throws, and the empty catch swallows it, leaving the text
                                // unchanged; zero or less also changes nothing.
                                int remainTime = Integer.parseInt(userBean.newusertime);
                                if (remainTime > 0) {
                                    // Example: 200000 seconds gives 200000 / 86400 = 2 days and
                                    // 200000 / 3600 = 55 hours, 55 % 24 = 7, so two days and seven
                                    // hours.
                                    int days = remainTime / 60 / 60 / 24;
                                    int hours = remainTime / 3600 % 24;
                                    String deadline = TimeFormatter.formatDaysHours(days, hours);
                                    deadlineText.setText(String.format(getString(R.string.three_days_free_deadline), deadline));
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                // A failed lookup is ignored, and the deadline text stays as laid out.
                @Override
                public void onResponseFail(Throwable error, String content) {

                }
            });
        }
    }

    private void loadRankList() {
        // When offline, only a toast is shown; no dialog opens and no request is sent.
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, getString(R.string.net_not_connect));
        } else {
            // Both callbacks dismiss this dialog, so it closes on success and on failure.
            showProgressDialog();
            ApiClient.getRankList(this, "4", 1, 6, new ResponseCallback(this) {

                public void onResponseSuc(String results) {
                    dismissProgressDialog();
                    String code = CommonUtils.getJsonValue(results, "code");
                    if ("200".equals(code)) {
                        String info = CommonUtils.getJsonValue(results, "info");
                        // Skips an info string of two characters or fewer, such as an empty JSON
                        // object or array.
                        if (!TextUtils.isEmpty(info) && info.length() > 2) {
                            String moreStr = CommonUtils.getJsonValue(info, "ranklist");
                            List<CategoryRightBean> topList = JsonParser.parseList(moreStr, new TypeToken<ArrayList<CategoryRightBean>>() {
                            }.getType());
                            // setData runs only with a non-empty list, so an empty rank list
                            // leaves the grid as it was.
                            if (topList != null && !topList.isEmpty()) {
                                adapter.setData(topList);
                            }
                        }
                    }
                }

                public void onResponseFail(Throwable error, String content) {
                    dismissProgressDialog();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Both handled ids finish the activity; the click area also logs an event before closing.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.backBtn: {
                finish();
                break;
            }
            case R.id.clickView: {
                EventLogger.logEvent(this, "");
                finish();
                break;
            }
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
