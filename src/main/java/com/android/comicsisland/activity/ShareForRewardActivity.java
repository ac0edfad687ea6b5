/*
 * Shows a full-screen share sheet that rewards sharing the book passed in the "bigbookid" extra.
 * onCreate reads config flags and a cached text file, hides the content frame's siblings, and
 * builds the platform row only once the popup has been laid out, so item widths can use its
 * measured width. A tap records analytics and a numbered share event, then, if online and logged
 * in, asks the server for share info and passes one returned field to the share call. A completed
 * share reports more events, sets RESULT_OK and closes, while the overlay, the cancel button and
 * back close it without that result.
 */
package com.android.comicsisland.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.comicsisland.adapter.SharePlatformAdapter;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.bean.SharePlatform;
import com.android.comicsisland.common.HashUtils;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppInstallUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ConfigStore;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.widget.HorizontalListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.signing.core.SignKey;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@NBSInstrumented
public class ShareForRewardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 根据平台判断
     */
    private ArrayList<Boolean> enabledPlatforms;
    private HorizontalListView shareList;
    private SharePlatformAdapter adapter;
    private LinearLayout popupLayout;
    /**
     * Starts empty but initData overwrites it with the intent extra, which is null if start was
     * called with a null id.
     */
    private String bigBookId = "";
    /**
     * Compared with "2" after a completed share to decide whether to send event 10.
     */
    private String isCollect;
    private String shareContent;
    private LinearLayout rootView;
    private View overlayView;
    /**
     * Ident of the last tapped item, read later by the async server callback and the share
     * listener, so a second tap before they run changes which branch they take.
     */
    private String selectedPlatform;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initData fills shareContent and enabledPlatforms before initViews uses
        // them, and initViews assigns overlayView before bindClickListeners attaches to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_share_for_reward);
        // Stretches the window to the whole screen so the overlay view can catch taps outside the
        // popup.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initData();
        hideOtherViews();
        initViews();
        bindClickListeners();
    }

    /**
     * 隐藏其他所有View
     */
    private void hideOtherViews() {
        // Every sibling of the content frame in its parent is set GONE and the content frame
        // itself stays visible; if the frame or its parent is missing nothing is hidden.
        View contentView = findViewById(android.R.id.content);
        if (null != contentView && null != contentView.getParent()) {
            ViewGroup rootView = (ViewGroup) contentView.getParent();
            int count = rootView.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = rootView.getChildAt(i);
                if (child.getId() != android.R.id.content) {
                    child.setVisibility(View.GONE);
                }
            }
        }
    }


    private void bindClickListeners() {
        overlayView.setOnClickListener(this);
        findViewById(R.id.taskAward_cancel).setOnClickListener(this);
    }

    private void initData() {
        enabledPlatforms = ConfigStore.getShareSwitches(this);
        // The path starts with the stored "DownloadPath" preference, so with nothing stored it
        // becomes "/change/comicShareCP.txt" from the root.
        String data = CommonUtils.readFile(SpUtils.getString(this, "DownloadPath", "path", "") + "/change/comicShareCP.txt");
        bigBookId = getIntent().getStringExtra("bigbookid");
        isCollect = getIntent().getStringExtra("iscollect");
        // Two nested JSON lookups, the inner result feeding the "content" lookup; the description
        // text is replaced only when this ends non-empty.
        shareContent = CommonUtils.getJsonField(CommonUtils.getJsonField(data, ""), "content");
    }

    /**
     * A null id is only reported before the screen opens anyway; the activity is launched without
     * a request code, so its setResult calls reach no result callback through this path.
     */
    public static void start(Context context, String bigBookId, String iscollect) {
        if (bigBookId == null) {
            EventReporter.report(context, "", null, "", "");
        }
        Intent intent = new Intent(context, ShareForRewardActivity.class);
        intent.putExtra("bigbookid", bigBookId);
        intent.putExtra("iscollect", iscollect);
        context.startActivity(intent);
    }

    private void initViews() {
        overlayView = findViewById(R.id.view_overlay);
        rootView = (LinearLayout) findViewById(R.id.root_view);
        /*----底部分享----*/
        TextView shareTV = (TextView) findViewById(R.id.share_for_reward_description);
        shareList = (HorizontalListView) findViewById(R.id.share);
        popupLayout = (LinearLayout) findViewById(R.id.task_popup_share);
        // The popup's width is known only after layout, so the adapter is built here rather than
        // in onCreate.
        popupLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int index = 0;
                // Removed on the first call so the list is built exactly once, even though layout
                // passes repeat.
                popupLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                /**
                 * 元素总集合
                 */
                List<SharePlatform> datas = new ArrayList<>();

                List<SharePlatform> platformList = AppInstallUtils.getSharePlatforms(ShareForRewardActivity.this, false);
                // 每轮取下一个已启用的平台
                for (int i = 0; i < platformList.size(); i++) {
                    // index is not reset per outer pass, so each pass resumes scanning the flags
                    // where the last stopped, takes the next enabled position, adds the platform
                    // at that same position and steps past it. Example: flags [true, false, true]
                    // and three platforms: pass 1 adds 0, pass 2 skips 1 and adds 2, pass 3 finds
                    // no flag left and adds nothing. The list keeps original order and holds at
                    // most as many items as there are platforms or enabled flags.
                    for (; index < enabledPlatforms.size(); index++) {
                        if (!enabledPlatforms.get(index)) {
                            continue;
                        }

                        if (index == 0) {
                            platformList.get(index).setPlatformName("");
                        }

                        if (index == 1) {
                            platformList.get(index).setPlatformName("");
                        }

                        if (index == 2) {
                            platformList.get(index).setPlatformName("");
                        }

                        if (index == 3) {
                            platformList.get(index).setPlatformName("");
                        }

                        if (index == 4) {
                            platformList.get(index).setPlatformName("");
                        }

                        datas.add(platformList.get(index));
                        index++;
                        break;
                    }
                }
                /**
                 * 实例化Adapter,填充数据
                 */
                adapter = new SharePlatformAdapter(datas, popupLayout.getWidth());
                shareList.setAdapter(adapter);
            }
        });
        shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPlatform = adapter.getPlatform(position).getPlatformIdent();
                // Without a uid the tap does nothing here; the login redirect only lives in
                // requestShareInfo, which is not reached.
                if (TextUtils.isEmpty(AppConfig.UserInfo2.uid)) {
                    return;
                } else {
                    if (TextUtils.equals(selectedPlatform, "Wechat")) {
                        MobclickAgent.onEvent(ShareForRewardActivity.this, "", "\u65b0\u5206\u4eab\u5fae\u4fe1\u597d\u53cb");
                        // Tap events use codes 1 to 4; any ident other than Wechat, WechatMoments
                        // or QQ falls into code 4.
                        ApiClient.reportShareEvent(ShareForRewardActivity.this, AppConfig.UserInfo2.uid, bigBookId, 1);
                    } else if (TextUtils.equals(selectedPlatform, "WechatMoments")) {
                        MobclickAgent.onEvent(ShareForRewardActivity.this, "", "");
                        ApiClient.reportShareEvent(ShareForRewardActivity.this, AppConfig.UserInfo2.uid, bigBookId, 2);
                    } else if (TextUtils.equals(selectedPlatform, "QQ")) {
                        MobclickAgent.onEvent(ShareForRewardActivity.this, "", "");
                        ApiClient.reportShareEvent(ShareForRewardActivity.this, AppConfig.UserInfo2.uid, bigBookId, 3);
                    } else {
                        MobclickAgent.onEvent(ShareForRewardActivity.this, "", "");
                        ApiClient.reportShareEvent(ShareForRewardActivity.this, AppConfig.UserInfo2.uid, bigBookId, 4);
                    }
                    //请求分享信息
                    requestShareInfo();
                }
            }
        });
        if (!TextUtils.isEmpty(shareContent)) {
            shareTV.setText(shareContent);
        }
    }

    /**
     * 请求分享信息
     */
    private void requestShareInfo() {
        // Offline shows a toast; online without a uid opens LoginActivity instead of requesting.
        if (CommonUtils.isNetworkAvailable(this)) {
            if (!TextUtils.isEmpty(AppConfig.UserInfo2.uid)) {
                String sid = AppConfig.UserInfo2.uid;
                // The token is SignKey.get() with the uid appended, then hashed by HashUtils, and
                // sent with bigBookId.
                String token = SignKey.get() + sid;
                token = HashUtils.hash(token);
                ToastUtils.show(this, "正在启动分享...");
                ApiClient.getShareInfo(this, token, bigBookId, new ResponseCallback() {
                    @Override
                    public void onResponseSuc(String str) {
                        // The code is compared as the string "200"; any other code, or an empty
                        // info, is ignored without a message.
                        if ("200".equals(JsonUtils.getValue(str, "code"))) {
                            String info = JsonUtils.getValue(str, "info");
                            if (!TextUtils.isEmpty(info)) {
                                // The field read from info is the only share data; it is passed as
                                // both of the matching arguments of the share call below.
                                String sId = JsonUtils.getValue(info, "");
                                sharePlatform(selectedPlatform, sId);
                            }
                        }
                    }

                    @Override
                    public void onResponseFail(Throwable e, String str) {
                        ToastUtils.show(ShareForRewardActivity.this, "");

                    }
                });
            } else {
                //跳转到登陆界面
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else {
            ToastUtils.show(this, getString(R.string.net_not_connect));
        }
    }

    private void sharePlatform(String platform, String sId) {
        // Both install checks run before sharing; from the server callback platform and
        // selectedPlatform hold the same value, and a failed check toasts and stops.
        if (("Wechat".equals(platform) || "WechatMoments".equals(platform)) && !AppInstallUtils.isWechatInstalled(getApplicationContext())) {
            ToastUtils.showLong(this, "");
            return;
        }

        if (("QQ".equals(selectedPlatform) || "QZone".equals(selectedPlatform)) && !AppInstallUtils.isQQInstalled(getApplicationContext())) {
            ToastUtils.showLong(this, "");
            return;
        }

        // The listener below only closes the screen on completion; errors and cancels leave it
        // open for another try.
        AppInstallUtils.share(ShareForRewardActivity.this, platform, sId, sId, false, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // If the uid was cleared while sharing, no events are sent, no result is set and
                // the screen stays open.
                if (TextUtils.isEmpty(AppConfig.UserInfo2.uid)) {
                    return;
                }
                if (TextUtils.equals(selectedPlatform, "Wechat")) {
                    MobclickAgent.onEvent(ShareForRewardActivity.this, "", "\u65b0\u5206\u4eab\u5fae\u4fe1\u597d\u53cb\u6210\u529f");
                    // Success codes 5 to 8 mirror tap codes 1 to 4 for the same platform branches.
                    ApiClient.reportShareEvent(ShareForRewardActivity.this, AppConfig.UserInfo2.uid, bigBookId, 5);
                } else if (TextUtils.equals(selectedPlatform, "WechatMoments")) {
                    MobclickAgent.onEvent(ShareForRewardActivity.this, "", "\u65b0\u5206\u4eab\u670b\u53cb\u5708\u6210\u529f");
                    ApiClient.reportShareEvent(ShareForRewardActivity.this, AppConfig.UserInfo2.uid, bigBookId, 6);
                } else if (TextUtils.equals(selectedPlatform, "QQ")) {
                    MobclickAgent.onEvent(ShareForRewardActivity.this, "", "");
                    ApiClient.reportShareEvent(ShareForRewardActivity.this, AppConfig.UserInfo2.uid, bigBookId, 7);
                } else {
                    MobclickAgent.onEvent(ShareForRewardActivity.this, "", "");
                    ApiClient.reportShareEvent(ShareForRewardActivity.this, AppConfig.UserInfo2.uid, bigBookId, 8);
                }
                // Event 10 is sent in addition to the platform code, only when the caller passed
                // "2".
                if (isCollect.equals("2")) {
                    ApiClient.reportShareEvent(ShareForRewardActivity.this, AppConfig.UserInfo2.uid, bigBookId, 10);
                }
                ToastUtils.show(ShareForRewardActivity.this, "");
                // RESULT_OK is set before finish so the caller receives it.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Only logged; the user gets no toast and the sheet remains.
                throwable.printStackTrace();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtils.show(ShareForRewardActivity.this, "");

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The overlay closes with the slide-out animation, while the cancel button finishes at
            // once with the default transition.
            case R.id.view_overlay:
                closeWithAnimation();
                break;
            case R.id.taskAward_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 2, both RESULT_OK (-1) and 0 (RESULT_CANCELED) forward their code and
        // data to this screen's caller before closing; any other pair is ignored.
        if (resultCode == RESULT_OK && requestCode == 2) {
            setResult(resultCode, data);
            closeWithAnimation();
        }
        if (resultCode == 0 && requestCode == 2) {
            setResult(resultCode, data);
            closeWithAnimation();
        }
    }

    private void closeWithAnimation() {
        // Animates only while the popup root is visible; otherwise it finishes immediately with
        // the same fade.
        if (rootView.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_top_to_bottom);
            // The cast requires translate_top_to_bottom to be a set resource; any other animation
            // type would throw here.
            AnimationSet animationSet = (AnimationSet) animation;
            //设置动画结束监听.隐藏弹出菜单
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Finishing waits for the slide to end, then the exit transition is replaced
                    // by a fade with no enter animation.
                    finish();
                    overridePendingTransition(0, R.anim.alpha_1_to_0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            rootView.startAnimation(animationSet);
        } else {
            finish();
            overridePendingTransition(0, R.anim.alpha_1_to_0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RESULT_CANCELED and consumes the key, skipping the close animation; other keys
        // keep default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
