/*
 * Shows one discussion post with its likes, its replies and the moderation actions on the post and
 * on each reply. Replies are split into a pinned ("hot") list inside the header and a paged normal
 * list below it. onCreate takes the post id from a push message or the launching intent and
 * requests the detail. Every server answer comes back through onResult, which dispatches on the
 * request code to a parser that updates the shared fields and views. Loading the detail starts, in
 * turn, the like list, the first reply page, the view binding and the user's role functions, whose
 * flags decide which moderation rows the popups show. Liking, moderating and collecting store
 * their context in fields (operateType, idType, selectedPosition, isHotReply, bigBookId) before
 * sending, and the matching result handler reads those fields back.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.DiscussReplyBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.LikeBean;
import com.android.comicsisland.bean.PicUrlBean;
import com.android.comicsisland.bean.ReplyBean;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.common.AppManager;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.view.CircleImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushMessage;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for the title-bar, header and report-menu buttons, and
 * the scroll listener of the reply list, whose scroll position drives paging. The header inflated
 * in initViews holds the post body, the like avatars, the comic card and the embedded hot-reply
 * list, so all of these scroll above the normal replies.
 */
@NBSInstrumented
public class CircleDetailActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    private TextView titleView, userNameView;
    private ImageView headImage;
    private ImageView levelImage;
    private TextView timeView;
    private TextView imageTitleView, imageDescView;
    private ImageView reportButton;
    private ListView listView;
    /**
     * Both lists use the same adapter class: replyAdapter backs the main list under the header,
     * and hotReplyAdapter backs the list inside the header, which holds the replies whose toptype
     * is "2".
     */
    private DiscussReplyAdapter replyAdapter, hotReplyAdapter;
    private ImageView likeButton, replyButton;
    private TextView likeCountView, replyCountView, hotReplyCountView;
    /**
     * Stays null until onDiscussLoaded parses the detail response; refreshDetail, loadLikes,
     * openLargeImage and several click cases check for null before using it.
     */
    private DiscussBookListBean discussBean;

    private ListView hotListView;
    private LinearLayout hotReplyLayout;
    /**
     * Position inside whichever adapter isHotReply names. It is set when a reply's more button is
     * tapped, and read later by manageDiscuss, onManageDone, onActivityResult and the
     * reply-message action to reach that same row.
     */
    private int selectedPosition;
    private boolean isHotReply = false;
    /**
     * Context for the collect chain: bigBookId is set when the collect button is tapped, and the
     * rest come from the first comic in the add-collect response. onBookrackAdded writes all of
     * them into the local collection row.
     */
    private String bigBookId, coverUrl, bigBookName, superscript, gradeScore,
            author, communitySectionId;

    /**
     * Index of the last row on screen, header row included. It is updated on every scroll callback
     * and compared with the adapter size when scrolling stops.
     */
    private int lastVisiblePosition = 0;
    /**
     * Local like state. It is toggled on each successful praise response, and set true by
     * bindDiscuss when the post arrives already praised.
     */
    private boolean isLiked = false;

    /**
     * discussId comes from the push payload or the "id" extra. fromSource is the "ad" extra,
     * compared with "MainActivity" when the screen is left.
     */
    private String discussId, fromSource;
    private PopupWindow reportPopup;
    private View reportPopupView;
    private DisplayImageOptions coverOptions, avatarOptions;

    /**
     * Paging state. pageNo is the last page asked for, at 20 replies a page. isReloading makes the
     * next non-empty page result wipe both adapters first. isLastPage stops scroll loading after a
     * short or empty page.
     */
    private int pageNo = 1;
    private boolean isReloading = false;
    private boolean isLastPage = false;
    private LinearLayout imagesLayout;
    private View divider;
    /**
     * Moderation rights taken from the role-function response. They are only ever set to true, and
     * they decide which rows the report menu and the reply sheet show.
     */
    private boolean canSetGood = false;
    private boolean canSetTop = false;
    private boolean canDelete = false;
    private String communityId = "";
    /**
     * operateType ("1" feature, "2" pin, "3" delete, as onManageDone treats them) and idType ("1"
     * the post, "2" a reply) are set by the click that starts a management request. They are read
     * again when its result arrives.
     */
    private String operateType = "";
    private PopupWindow morePopup;
    private View morePopupView;
    private String idType = "";
    /**
     * Counters shown in the header. They start from the post's praisenum and replycount and are
     * then adjusted locally after likes, replies and moderation; hotReplyCount is rebuilt from the
     * reply pages.
     */
    private int praiseCount = 0, replyCount = 0, hotReplyCount = 0;


    public RelativeLayout comicLayout;
    public ImageView comicCoverView, collectButton;
    public TextView bookNameView, bookTypeView;
    public RatingBar bookRatingBar;
    public DatabaseHelper dbManager;
    /**
     * Avatars in the like strip. Each non-empty like-list response replaces them, and
     * updateLikeList edits them in place after the user likes or unlikes.
     */
    private List<LikeBean> likeList = new ArrayList<>();

    private Boolean fromPush = false;//是否是推送进来的
    private RelativeLayout likeContainer;
    private LinearLayout likeHeadLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circledetail);
        // One shared helper instance, opened here; the collect flow uses it to query and insert
        // rows in MY_COLLECTION.
        dbManager = DatabaseHelper.getInstance(getApplicationContext());
        dbManager.open();
        // Covers use R.color.C2 as placeholder, exact stretched scaling and RGB_565 bitmaps, which
        // take two bytes a pixel instead of four. Avatars fall back to the app icon.
        coverOptions = new ImageOptionsBuilder().build(R.color.C2, true, ImageScaleType.EXACTLY_STRETCHED, Bitmap.Config.RGB_565);
        avatarOptions = new ImageOptionsBuilder().buildWithDefault(R.drawable.log_icon_normal);
        Intent intent = getIntent();
        // A push launch carries a message whose content is used directly as the discussion id. Any
        // other launch reads the id from the "id" extra. An empty push payload leaves discussId
        // null.
        MiPushMessage message = (MiPushMessage) getIntent().getSerializableExtra(
                "key_message");
        if (message != null) {
            String payload = message.getContent();
            if (!TextUtils.isEmpty(payload)) {
                try {
                    // Marks the launch as a push so that Back and the back button rebuild the tab
                    // screen instead of simply closing.
                    fromPush = true;
                    MobclickAgent.onEvent(CircleDetailActivity.this, "circle_new", getString(R.string.push_umeng_circledetail));
                    discussId = payload;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            discussId = intent.getStringExtra("id");
        }
        fromSource = intent.getStringExtra("ad");
        // The views must exist before the detail request, because its result handler binds
        // straight into them.
        initViews();
        loadDiscussDetail(discussId);
        // Registers for the string events handled by onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * 加载讨论详情
     */
    private void loadDiscussDetail(String discussid) {
        // Nothing is sent while offline. params is a shared field, cleared so that keys from an
        // earlier request are not sent along; the answer reaches onResult with code 12.
        if (CommonUtils.isNetworkAvailable(this)) {
            params.clear();
            params.put("id", discussid);
            params.put("userid", AppConfig.userInfo.uid);
            requestGet(AppConfig.BASE_URL + AppConfig.DISCUSS_DETAIL_URL, true, 12);
        }
    }

    /**
     * 加载点赞列表
     *
     * @param discussid
     */
    private void loadReplies(String discussid) {
        // Requests the first 20 praise (like) entries of the discussion. Code -1 routes the answer
        // to onLikeListLoaded, which fills the like avatars.
        if (CommonUtils.isNetworkAvailable(this)) {
            params.clear();
            params.put("discussid", discussid);
            params.put("pageno", "1");
            params.put("pagesize", "20");
            requestGet(AppConfig.BASE_URL + AppConfig.DISCUSS_PRAISE_LIST_URL, true, -1);
        }
    }

    /**
     * 按照discussBean绑定各个控件
     */
    private void refreshDetail() {
        // Runs once the detail has arrived: like list, reply page pageNo, view binding, then the
        // role-function request. Each request clears and refills the shared params before it is
        // sent.
        if (discussBean != null) {
            loadReplies(discussBean.id);
            loadReplyPage(discussBean.id);
            bindDiscuss(discussBean);
            loadLikes();
        }
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        // The header layout is inflated once and added to the list as a non-selectable header. Its
        // views therefore scroll with the replies, and every list row index is one more than its
        // adapter position.
        divider = View.inflate(this, R.layout.listview_head_circledetail, null);
        divider.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        reportButton = (ImageView) findViewById(R.id.btnRight);
        reportButton.setVisibility(View.VISIBLE);
        reportButton.setImageResource(R.drawable.report_bg);
        reportButton.setOnClickListener(this);
        levelImage = (ImageView) divider.findViewById(R.id.level);
        timeView = (TextView) divider.findViewById(R.id.time);
        imageTitleView = (TextView) divider.findViewById(R.id.imageTitle);
        imageDescView = (TextView) divider.findViewById(R.id.imageDescript);
        imagesLayout = (LinearLayout) divider.findViewById(R.id.imagesLayout);
        headImage = (ImageView) divider.findViewById(R.id.head);
        headImage.setOnClickListener(this);
        likeCountView = (TextView) divider.findViewById(R.id.likeCount);
        replyCountView = (TextView) divider.findViewById(R.id.reply);
        hotReplyCountView = (TextView) divider.findViewById(R.id.reply_hot);
        likeHeadLayout = (LinearLayout) divider.findViewById(R.id.likeHead);
        likeContainer = (RelativeLayout) divider.findViewById(R.id.headLayout);

        comicLayout = (RelativeLayout) divider.findViewById(R.id.comic_layout);
        comicCoverView = (ImageView) divider.findViewById(R.id.comic_item_img);
        collectButton = (ImageView) divider.findViewById(R.id.btn_collect);
        bookNameView = (TextView) divider.findViewById(R.id.book_name);
        bookTypeView = (TextView) divider.findViewById(R.id.book_type);
        bookRatingBar = (RatingBar) divider.findViewById(R.id.book_level);
        hotListView = (ListView) divider.findViewById(R.id.mlistview_hot);
        hotReplyLayout = (LinearLayout) divider.findViewById(R.id.layout_reply_hot);

        likeButton = (ImageView) findViewById(R.id.btnLike);
        likeButton.setOnClickListener(this);
        replyButton = (ImageView) findViewById(R.id.btnReply);
        replyButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        userNameView = (TextView) divider.findViewById(R.id.userName);
        listView = (ListView) findViewById(R.id.listView);
        // The header is added before setAdapter. With it in place, list row n shows adapter item
        // n-1, which onScrollStateChanged relies on.
        listView.addHeaderView(divider, null, false);
        replyAdapter = new DiscussReplyAdapter();
        listView.setAdapter(replyAdapter);
        listView.setOnScrollListener(this);
        listView.setDividerHeight(0);
        // The hot list inside the header gets its own adapter of the same class, so the
        // more-button logic works the same in both lists.
        hotReplyAdapter = new DiscussReplyAdapter();
        hotListView.setAdapter(hotReplyAdapter);

    }

    /**
     * 显示更多菜单
     */
    private void showReportMenu() {
        // The popup is built on the first call and reused. Row visibility and labels are
        // recomputed on every call because the rights flags and the post state can change between
        // calls.
        if (reportPopup == null) {
            reportPopupView = View.inflate(this, R.layout.pop_report, null);
            ImageView btnReport = ((ImageView) reportPopupView.findViewById(R.id.btnReport));
            btnReport.setOnClickListener(this);

            reportPopupView.setFocusable(true);
            reportPopupView.setFocusableInTouchMode(true);
            reportPopup = new PopupWindow(reportPopupView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            applyPopupStyle(reportPopup);
        }
        // The delete row appears only with delete rights, and its listener is attached only then.
        if (canDelete) {
            reportPopupView.findViewById(R.id.layout_function1).setVisibility(View.VISIBLE);
            reportPopupView.findViewById(R.id.btnDelete).setOnClickListener(this);
        } else {
            reportPopupView.findViewById(R.id.layout_function1).setVisibility(View.GONE);
        }
        if (canSetGood) {
            TextView tvGood = (TextView) reportPopupView.findViewById(R.id.text_good);
            // With feature rights, a null isgood hides the row. "1" shows the cancel-feature
            // label, and any other value shows the feature label.
            if (discussBean.isgood == null) {
                reportPopupView.findViewById(R.id.layout_function2).setVisibility(View.GONE);
            } else if (discussBean.isgood.equals("1")) {
                tvGood.setText("取消加精");
            } else {
                tvGood.setText("加精");
            }
            if (discussBean.isgood != null) {
                reportPopupView.findViewById(R.id.layout_function2).setVisibility(View.VISIBLE);
                reportPopupView.findViewById(R.id.btnSuper).setOnClickListener(this);
            }
        } else {
            reportPopupView.findViewById(R.id.layout_function2).setVisibility(View.GONE);
        }
        if (canSetTop) {
            TextView tvTop = (TextView) reportPopupView.findViewById(R.id.text_top);
            // Same pattern for pinning: a null toptype hides the row, and "2" counts as pinned and
            // gets the cancel-pin label.
            if (discussBean.toptype == null) {
                reportPopupView.findViewById(R.id.layout_function3).setVisibility(View.GONE);
            } else if (discussBean.toptype.equals("2")) {
                tvTop.setText("取消置顶");
            } else {
                tvTop.setText("置顶");
            }
            if (discussBean.toptype != null) {
                reportPopupView.findViewById(R.id.layout_function3).setVisibility(View.VISIBLE);
                reportPopupView.findViewById(R.id.btnTop).setOnClickListener(this);
            }
        } else {
            reportPopupView.findViewById(R.id.layout_function3).setVisibility(View.GONE);
        }

        reportPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        reportPopup.setFocusable(true); //设置PopupWindow可获得焦点
        reportPopup.setOutsideTouchable(false);
        reportPopup.isOutsideTouchable();
        reportPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        reportPopup.update();
        // Drops down from the report button in the title bar, full width.
        reportPopup.showAsDropDown(reportButton, 0, 0);

    }

    /**
     * 加载一页的回复列表
     *
     * @param discussid
     */
    private void loadReplyPage(String discussid) {
        // Requests page pageNo of 20 replies; the answer goes to onReplyPageLoaded with code 20.
        // Callers set pageNo first: scrolling bumps it and the reply event resets it to 1.
        if (CommonUtils.isNetworkAvailable(this)) {
            params.clear();
            params.put("discussid", discussid);
            params.put("pageno", pageNo + "");
            params.put("pagesize", "20");
            requestGet(AppConfig.BASE_URL + AppConfig.DISCUSS_REPLY_LIST_URL, true, 20);
        }
    }

    /**
     * 回复后刷新列表
     *
     * @param event
     */
    public void onEventMainThread(String event) {
        // Event "5" is treated as a new reply: it refreshes the praise list, resets paging so the
        // page-1 result replaces both lists, and bumps the reply counter locally. Other strings,
        // such as the "1" this screen posts after collecting, fall through unhandled.
        if ("5".equals(event)) {
            loadReplies(discussBean.id);
            // These three fields are set before the request so that the result handler sees a
            // fresh reload and clears the old rows.
            isLastPage = false;
            pageNo = 1;
            isReloading = true;
            loadReplyPage(discussBean.id);
            replyCount++;
            replyCountView.setText(String.format(getString(R.string.discuss_replycount), replyCount));
        }
    }

    /**
     * 接口回调处理
     */
    @Override
    protected void onResult(String result, int requestCode) {
        super.onResult(result, requestCode);
        // Routes responses by the request code passed to requestGet and requestPost. Code -1 is
        // used by loadReplies, and every -1 response is handled by onLikeListLoaded.
        switch (requestCode) {
            case 12:
                onDiscussLoaded(result);
                break;
            case 18:
                onPraiseResult(result);
                break;
            case 19:
                onFeedbackSent(result);
                break;
            case 20:
                onReplyPageLoaded(result);
                break;
            case 23:
                onBigBookLoaded(result);
                break;
            case -1:
                onLikeListLoaded(result);
                break;
            case 24:
                onBookrackAdded(result);
                break;
            case 30:
                onRoleFunctionsLoaded(result);
                break;
            case 31:
                onManageDone(result);
                break;
        }
    }

    /**
     * Handles the add-collect response (code 23). Only the first comic in the list is kept, for
     * the local row. Any 200 answer then calls loadBookInfo, even when the list was empty or too
     * short to parse.
     */
    private void onBigBookLoaded(String result) {
        try {
            if (result != null) {
                String code = JsonUtils.getValue(result, "code");
                if (code.equals("200")) {
                    String info = CommonUtils.getJsonField(result, "info");
                    String comics = CommonUtils.getJsonField(info, "comicsdetail");
                    List<BigBookBean> books = new ArrayList<BigBookBean>();
                    // A length over 2 skips an empty JSON array, "[]".
                    if (comics != null && comics.length() > 2) {
                        Type type = new TypeToken<ArrayList<BigBookBean>>() {
                        }.getType();
                        books = new Gson().fromJson(comics, type);
                        if (books != null && books.size() > 0) {
                            coverUrl = books.get(0).coverurl;
                            bigBookName = books.get(0).bigbook_name;
                            superscript = books.get(0).superscript;
                            gradeScore = books.get(0).gradescore;
                            author = books.get(0).bigbook_author;
                            communitySectionId = books.get(0).communitysectionid;
                        } else {
                            // A parsed but empty list shows the server-error toast, yet the chain
                            // still continues to loadBookInfo below.
                            showMessage("亲！服务器出问题了，请稍后再试！", 0);
                        }
                    }

                    loadBookInfo();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Last step of collecting (code 24). It takes the first comic source and inserts a
     * MY_COLLECTION row built from that source and from the fields onBigBookLoaded stored. Other
     * screens learn of the new entry through the EventBus string "1".
     */
    private void onBookrackAdded(String result) {
        try {
            if (result != null) {
                String code = JsonUtils.getValue(result, "code");
                if (code.equals("200")) {
                    String info = CommonUtils.getJsonField(result, "info");
                    String caroon = CommonUtils.getJsonField(info, "comicssource");
                    List<SourceBean> a = new ArrayList<SourceBean>();
                    if (!TextUtils.isEmpty(caroon) && caroon.length() > 2) {
                        Type type = new TypeToken<ArrayList<SourceBean>>() {
                        }.getType();
                        a = new Gson().fromJson(caroon, type);
                        if (a != null && a.size() > 0) {
                            SourceBean source = a.get(0);

                            // Chapter fields get fixed defaults (cid and cname "0", cnum 0,
                            // processtype "0"). mname repeats the big book name, lastupcid stores
                            // the source's total part count, and readtime stores the current time.
                            ContentValues value = new ContentValues();
                            value.put("communitysectionid",
                                    communitySectionId);
                            value.put("UPDATAPARTNAME",
                                    source.updatemessage);
                            value.put("bigmid", bigBookId);
                            value.put("bigmname", bigBookName);
                            value.put("lastselect", 0);
                            value.put("mid", source.book_id);
                            value.put("mname", bigBookName);
                            value.put("superscript",
                                    superscript);
                            value.put("cid", "0");
                            value.put("cname", "0");
                            value.put("cnum", 0);
                            value.put("author", author);
                            value.put("score", gradeScore);
                            value.put("logourl", coverUrl);
                            value.put("processtype", "0");
                            value.put("readtime",
                                    CommonUtils.formatDate(new Date()));
                            value.put("LASTUPTIME",
                                    source.updatedate);
                            value.put("upflag", 0);
                            value.put("cate", 1);
                            value.put("pageurl",
                                    "null");
                            value.put("lastupcid",
                                    source.totalpart);// 最新集数
                            value.put("first", 1);
                            // Plain insert. Duplicates are kept out earlier by the BIGMID query in
                            // checkAndCollect, not here.
                            dbManager.insert("MY_COLLECTION", value);
                            Toast.makeText(CircleDetailActivity.this, R.string.add_bookrack,
                                    Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post("1");
                        }
                    } else {
                        showMessage("亲！服务器出问题了，请稍后再试！", 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a successful management result (code 31) to the local state, using operateType,
     * idType, selectedPosition and isHotReply as they stood when the request was sent. Code "820"
     * shows the login-expired toast. Other codes show nothing.
     */
    private void onManageDone(String result) {
        if (result != null) {
            try {
                String code = "";
                code = JsonUtils.getValue(result, "code");
                if (code.equals("820")) {
                    ToastUtils.showToast(CircleDetailActivity.this,
                            "登录超时，请重新登录");
                } else if (code.equals("200")) {
                    if (morePopup != null && morePopup.isShowing()) {
                        morePopup.dismiss();
                    }
                    String msg = "";
                    if (operateType.equals("1")) {
                        // Featuring toggles locally: "1" becomes "0" and any other value becomes
                        // "1", matching the operatevalue manageDiscuss sent.
                        if (discussBean.isgood.equals("1")) {
                            discussBean.isgood = "0";
                            msg = getString(R.string.
                                    disscuss_manage_success4);
                        } else {
                            discussBean.isgood = "1";
                            msg = getString(R.string.
                                    disscuss_manage_success1);
                        }
                    } else if (operateType.equals("2")) {
                        if (idType.equals("1")) {
                            // Pinning the post flips toptype between "2" (pinned) and "1".
                            if (discussBean.toptype.equals("2")) {
                                discussBean.toptype = "1";
                                msg = getString(R.string.
                                        disscuss_manage_success5);
                            } else {
                                discussBean.toptype = "2";
                                msg = getString(R.string.
                                        disscuss_manage_success2);
                            }
                        } else {
                            // Unpinning a hot reply: its toptype becomes "0", it moves into the
                            // main list through addTopList, and one count shifts from hot to
                            // normal. The hot section hides when no hot reply is left. Example: 1
                            // hot and 12 normal become 0 hot (section hidden) and 13 normal.
                            if (isHotReply) {
                                msg = getString(R.string.
                                        disscuss_manage_success5);
                                hotReplyAdapter.getList().get(
                                        selectedPosition).toptype = "0";
                                // The item is put into the new list before removeItem runs; after
                                // removal by position, the same get would return a different row
                                // or fail.
                                ArrayList<DiscussReplyBean> newItem = new ArrayList<DiscussReplyBean>();
                                newItem.add(hotReplyAdapter.getList().get(
                                        selectedPosition));
                                replyAdapter.addTopList(newItem);
                                hotReplyAdapter.removeItem(selectedPosition);
                                hotReplyCount--;
                                hotReplyCountView.setText(String.format(
                                        getString(R.string.
                                                        discuss_hotreplycount),
                                        hotReplyCount));
                                if (hotReplyCount == 0) {
                                    hotReplyLayout.setVisibility(View.GONE);
                                } else {
                                    hotReplyLayout.setVisibility(View.VISIBLE);
                                }
                                replyCount++;
                                replyCountView.setText(String.format(
                                        getString(R.string.
                                                        discuss_replycount),
                                        replyCount));
                            } else {
                                // Pinning a normal reply is the mirror case: toptype "2", moved to
                                // the hot list, hot count up and reply count down.
                                msg = getString(R.string.
                                        disscuss_manage_success2);
                                replyAdapter.getList().get(selectedPosition).toptype = "2";
                                ArrayList<DiscussReplyBean> newItem = new ArrayList<DiscussReplyBean>();
                                newItem.add(replyAdapter.getList().get(
                                        selectedPosition));
                                hotReplyAdapter.addTopList(newItem);
                                replyAdapter.removeItem(selectedPosition);

                                hotReplyCount++;
                                hotReplyCountView.setText(String.format(
                                        getString(R.string.
                                                        discuss_hotreplycount),
                                        hotReplyCount));
                                if (hotReplyCount == 0) {
                                    hotReplyLayout.setVisibility(View.GONE);
                                } else {
                                    hotReplyLayout.setVisibility(View.VISIBLE);
                                }
                                replyCount--;
                                replyCountView.setText(String.format(
                                        getString(R.string.
                                                        discuss_replycount),
                                        replyCount));
                            }
                        }
                    } else if (operateType.equals("3")) {
                        // Only reply deletions (idType "2") touch the lists and counters. Deleting
                        // the post leads only to the toast below.
                        if (idType.equals("2")) {
                            if (isHotReply) {
                                hotReplyCount--;
                                hotReplyCountView.setText(String.format(
                                        getString(R.string.
                                                        discuss_hotreplycount),
                                        hotReplyCount));
                                if (hotReplyCount == 0) {
                                    hotReplyLayout.setVisibility(View.GONE);
                                } else {
                                    hotReplyLayout.setVisibility(View.VISIBLE);
                                }
                                hotReplyAdapter.removeItem(selectedPosition);
                            } else {
                                replyCount--;
                                replyCountView.setText(String.format(
                                        getString(R.string.
                                                        discuss_replycount),
                                        replyCount));
                                replyAdapter.removeItem(selectedPosition);
                            }
                        }
                        // The delete toast is shown for both the post and reply cases.
                        msg = getString(R.string.
                                disscuss_manage_success3);
                    }
                    ToastUtils.showToast(CircleDetailActivity.this,
                            msg);
                    // The report menu is dismissed after every successful action, whichever popup
                    // started it.
                    if (reportPopup != null) {
                        reportPopup.dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the user's role functions (code 30) into the three rights flags. An entry whose
     * communityid is "0" counts only when its section equals this post's section; any other entry
     * counts when its community equals communityId. Example: an entry with communityid "0",
     * section s1 and functiontype "2" on a post in section s1 sets canSetTop; on a post in section
     * s2 it sets nothing. Flags are never cleared here, so rights only accumulate.
     */
    private void onRoleFunctionsLoaded(String result) {
        List<RoleFunctionBean> roleFunctions = new ArrayList<RoleFunctionBean>();
        try {
            if (result != null) {
                String code = JsonUtils.getValue(result, "code");
                if (code.equals("200")) {
                    String info = JsonUtils.getValue(result, "info");
                    Type listtype = new TypeToken<ArrayList<RoleFunctionBean>>() {
                    }.getType();
                    roleFunctions = JsonUtils.parseList(info, listtype);
                    if (roleFunctions != null && roleFunctions.size() > 0) {
                        for (int i = 0; i < roleFunctions.size(); i++) {
                            if ("0".equals(roleFunctions.get(i).communityid)) {
                                if (TextUtils.equals(discussBean.communitysectionid, roleFunctions.get(i).communitysectionid)) {
                                    switch (roleFunctions.get(i).functiontype) {
                                        case "1":
                                            canSetGood = true;
                                            break;
                                        case "2":
                                            canSetTop = true;
                                            break;
                                        case "3":
                                            canDelete = true;
                                            break;
                                    }
                                }
                            } else if (TextUtils.equals(communityId, roleFunctions.get(i).communityid)) {
                                switch (roleFunctions.get(i).functiontype) {
                                    case "1":
                                        canSetGood = true;
                                        break;
                                    case "2":
                                        canSetTop = true;
                                        break;
                                    case "3":
                                        canDelete = true;
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 讨论加载完成的解析
     *
     * @param result
     */
    private void onDiscussLoaded(String result) {
        // Parses the detail (code 12) into discussBean. The bracketed titles of its content are
        // found first, so that bindDiscuss can link them. communityId is recorded before
        // refreshDetail sends the role request, whose result is compared against it. Non-200 codes
        // show the server's code_msg.
        if (result != null) {
            String code = "";
            try {
                code = JsonUtils.getValue(result, "code");
                if (code.equals("200")) {
                    String info = JsonUtils.getValue(result, "info");
                    discussBean = JsonUtils.parseObject(info, DiscussBookListBean.class);
                    discussBean.extendinfo = parseExtendInfo(discussBean.content);
                    communityId = discussBean.communityid;
                    refreshDetail();
                } else {
                    String code_msg = JsonUtils.getValue(result,
                            "code_msg");
                    ToastUtils.showText(CircleDetailActivity.this,
                            code_msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析内容内的《》内容，并保存相关信息
     *
     * @param content
     * @return
     */
    public ArrayList<ExtendInfoBean> parseExtendInfo(String content) {
        // Finds each 《...》 run with a lazy match, so "x《A》y《B》" gives two entries rather than one
        // spanning both. Each entry stores, as strings, the start offset, the length including
        // both brackets, and the bracketed text. Example: in "read 《A》 now" the match starts at 5
        // with length 3. Null or empty content gives an empty list.
        ArrayList<ExtendInfoBean> infos = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            Pattern pattern = Pattern.compile("《(.*?)》");
            Matcher matcher = pattern.matcher(content);
            while (matcher.find()) {
                String data = matcher.group();
                // The position comes from the matcher, so a title that appears twice records each
                // occurrence at its own position.
                int index = matcher.start();
                int length = data.length();
                ExtendInfoBean info = new ExtendInfoBean();
                info.Index = index + "";
                info.Length = length + "";
                info.name = data;
                infos.add(info);
            }
        }
        return infos;
    }

    /**
     * 某页回复列表返回结果
     *
     * @param result
     */
    private void onReplyPageLoaded(String result) {
        // Handles one reply page (code 20). An info string of length 2 or less, such as "[]",
        // marks the last page, and so does a parsed page with fewer than 20 entries. Replies with
        // toptype "2" go to the hot list and raise hotReplyCount; the rest go to the main list.
        // Each reply's titles are parsed first so that the adapter can link them.
        if (result != null) {
            String code = "";
            try {
                code = JsonUtils.getValue(result, "code");
                if (code.equals("200")) {
                    String info = JsonUtils.getValue(result, "info");
                    if (info.length() > 2) {
                        // The clearing waits for data, so during a reload the old rows stay
                        // visible until the new page replaces them. hotReplyCount is reset as
                        // well, so it counts only the new rows.
                        if (isReloading) {
                            replyAdapter.cleanList();
                            hotReplyAdapter.cleanList();
                            isReloading = false;
                            hotReplyCount = 0;
                        }
                        Type listtype = new TypeToken<ArrayList<DiscussReplyBean>>() {
                        }.getType();
                        List<DiscussReplyBean> replies = JsonUtils.parseList(info, listtype);
                        if (replies == null || replies.size() == 0
                                || replies.size() < 20) {
                            isLastPage = true;
                        }
                        List<DiscussReplyBean> newList1 = new ArrayList<>();
                        List<DiscussReplyBean> newList2 = new ArrayList<>();
                        for (int i = 0; i < replies.size(); i++) {
                            replies.get(i).extendinfo = parseExtendInfo(replies.get(i).content);
                            if (replies.get(i).toptype != null && replies.get(i).toptype.equals("2")) {
                                newList1.add(replies.get(i));
                                // hotReplyCount adds up across pages: 2 pinned on page 1 and 1 on
                                // page 2 shows 3.
                                hotReplyCount++;
                            } else {
                                newList2.add(replies.get(i));
                            }
                        }
                        hotReplyCountView.setText(String.format(
                                getString(R.string.
                                                discuss_hotreplycount),
                                hotReplyCount));
                        if (hotReplyCount == 0) {
                            hotReplyLayout.setVisibility(View.GONE);
                        } else {
                            hotReplyLayout.setVisibility(View.VISIBLE);
                        }
                        // Appends to both adapters, so later pages extend rather than replace,
                        // unless the reload branch above has just cleared them.
                        hotReplyAdapter.addList(newList1);
                        replyAdapter.addList(newList2);
                    } else {
                        isLastPage = true;
                    }
                } else {
                    String code_msg = JsonUtils.getValue(result,
                            "code_msg");
                    ToastUtils.showText(CircleDetailActivity.this,
                            code_msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 举报反馈提交后结果
     *
     * @param result
     */
    private void onFeedbackSent(String result) {
        // Result of a report (code 19). Success closes whichever popups are open and shows the
        // success text; failure shows code_msg.
        if (result != null) {
            String code = "";
            try {
                code = JsonUtils.getValue(result, "code");
                if (code.equals("200")) {
                    if (reportPopup != null) {
                        reportPopup.dismiss();
                    }
                    if (morePopup != null && morePopup.isShowing()) {
                        morePopup.dismiss();
                    }
                    ToastUtils.showText(CircleDetailActivity.this,
                            getString(R.string.reply_success));
                } else {
                    String code_msg = JsonUtils.getValue(result,
                            "code_msg");
                    ToastUtils.showText(CircleDetailActivity.this,
                            code_msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 点赞的结果解析
     *
     * @param result
     */
    private void onPraiseResult(String result) {
        // Applies a successful like or unlike (code 18). The avatar strip is updated before the
        // counter text is set, because bindLikes writes the server praisenum into the same view
        // and this later setText must win. Example: 5 likes and not liked; the response flips
        // isLiked to true, puts the user's avatar first, and shows 6.
        if (result != null) {
            String code = "";
            try {
                code = JsonUtils.getValue(result, "code");
                if (code.equals("200")) {
                    isLiked = isLiked ? false : true;
                    if (isLiked) {
                        updateLikeList(true, AppConfig.userInfo.profileimageurl, AppConfig.userInfo.screenname);
                        likeButton.setImageResource(R.drawable.like_bg_pressed);
                        ToastUtils.showText(CircleDetailActivity.this, getString(R.string.like_alread));
                        praiseCount++;
                        likeCountView.setText(String.format(getString(R.string.like_count), praiseCount));
                    } else {
                        likeButton.setImageResource(R.drawable.like_bg_normal);
                        ToastUtils.showText(CircleDetailActivity.this, getString(R.string.unlike_alread));
                        updateLikeList(false, AppConfig.userInfo.profileimageurl, AppConfig.userInfo.screenname);
                        praiseCount--;
                        likeCountView.setText(String.format(getString(R.string.like_count), praiseCount));
                    }
                    // Flipping ispraised keeps the next request in step: praiseDiscuss sends the
                    // current value as praisetype, so each tap sends the opposite of the previous
                    // one.
                    discussBean.ispraised = "0".equals(discussBean.ispraised) ? "1" : "0";
                } else {
                    String code_msg = JsonUtils.getValue(result, "code_msg");
                    ToastUtils.showText(CircleDetailActivity.this, code_msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 绑定讨论信息
     *
     * @param bean 讨论数据
     */
    public void bindDiscuss(final DiscussBookListBean bean) {
        // Fills the header from the post. Discussion type "1" also shows the comic card with name,
        // keyword, rating, cover and a collect button. Content with bracketed titles becomes a
        // spannable with link movement so that the title spans react to taps; content without
        // titles is set as plain text.
        if (bean != null) {
            if (bean.discusstype.equals("1")) { // 类型是漫画
                comicLayout.setVisibility(View.VISIBLE);
                comicLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(CircleDetailActivity.this,
                                BookDetailActivity.class);
                        intent.putExtra("bigBookId", bean.bigbookid);
                        startActivity(intent);
                    }
                });
                bookNameView.setText(bean.bookname);
                bookTypeView.setText(bean.keyword);
                // Only a non-empty score is parsed into the rating bar; otherwise the bar keeps
                // its current rating.
                if (!TextUtils.isEmpty(bean.bigbookscore)) {
                    bookRatingBar.setRating(Float.parseFloat(bean.bigbookscore));
                }
                imageLoader.displayImage(bean.coverurl, comicCoverView, coverOptions, null);
                collectButton.setOnClickListener(new View.OnClickListener() { // 点击收藏
                    @Override
                    public void onClick(View view) {
                        // The id is stored in the field because every step of the collect chain
                        // (local check, add, book info, insert) reads it from there.
                        bigBookId = bean.bigbookid;
                        checkAndCollect();
                    }
                });
            }
            if (bean.picurls != null && !bean.picurls.isEmpty()) {
                showPictures(bean.picurls);
            }
            // The counters are reset from the server values only when present; empty strings keep
            // the previous counts.
            if (!TextUtils.isEmpty(bean.praisenum)) {
                praiseCount = Integer.parseInt(bean.praisenum);
            }
            if (!TextUtils.isEmpty(bean.replycount)) {
                replyCount = Integer.parseInt(bean.replycount);
            }
            replyCountView.setText(String.format(getString(R.string.discuss_replycount), bean.replycount));
            timeView.setText(CommonUtils.formatTime(bean.createtime));

            setLevelIcon(bean.userlevel, levelImage);
            if (TextUtils.isEmpty(bean.title)) {
                imageTitleView.setVisibility(View.GONE);
            } else {
                imageTitleView.setText(bean.title);
            }
            if (TextUtils.isEmpty(bean.content)) {
                imageDescView.setVisibility(View.GONE);
            } else {
                imageDescView.setText(bean.content);
            }
            // When titles were found this replaces the text set just above. The span offsets come
            // from parseExtendInfo run on this same content.
            if (bean.extendinfo != null && bean.extendinfo.size() > 0) {
                imageDescView.setClickable(true);
                SpannableString spannableString = buildSpannableContent(bean.content, bean.extendinfo);
                imageDescView.setText(spannableString);
                imageDescView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                imageDescView.setText(bean.content);
            }
            imageLoader.displayImage(bean.profileimageurl, headImage, avatarOptions, null);
            titleView.setText(bean.title);
            userNameView.setText(bean.screenname);
            // Any ispraised other than "0" counts as already liked.
            if (bean.ispraised.equals("0")) {
                likeButton.setImageResource(R.drawable.like_bg_normal);
            } else {
                isLiked = true;
                likeButton.setImageResource(R.drawable.like_bg_pressed);
            }
        }
    }

    /**
     * Looks up MY_COLLECTION by BIGMID and starts the network collect chain only when no row
     * exists. If the query throws, result stays false, so collecting goes ahead. The cursor is
     * closed in finally however the query ends.
     */
    private void checkAndCollect() {
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = null;
            String sql = "select * from MY_COLLECTION where BIGMID = ?";
            cursor = dbManager.rawQuery(sql, new String[]{bigBookId});
            result = cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (result) {
            Toast.makeText(this, R.string.community_have_collect,
                    Toast.LENGTH_SHORT).show();
        } else {
            addCollect();

        }

    }

    /**
     * First network step of collecting: posts the big book id with code 23. A blank id sends
     * nothing, and offline shows the network-error toast. The answer goes to onBigBookLoaded,
     * which continues with loadBookInfo.
     */
    public void addCollect() {
        if (CommonUtils.isNetworkAvailable(CircleDetailActivity.this)) {
            if (!CommonUtils.isBlank(bigBookId)) {
                params.clear();
                JSONObject jo = new JSONObject();
                try {
                    jo.put("bigbookid", bigBookId);
                    requestPostString(AppConfig.BASE_URL + AppConfig.ADD_COLLECT_URL, jo.toString(), true, 23);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the big book id with app type, channel and version name (code 24). The answer is
     * handled by onBookrackAdded, which writes the local row.
     */
    public void loadBookInfo() {
        if (CommonUtils.isNetworkAvailable(this)) {
            params.clear();
            JSONObject jo = new JSONObject();
            try {
                jo.put("bigbookid", bigBookId);
                jo.put("apptype", "6");
                jo.put("channel", ChannelUtils.getChannel(this));
                jo.put("appversion", AppUtils.getVersionName((Context) this));
                requestPostString(AppConfig.BASE_URL + AppConfig.BOOK_INFO_URL,
                        jo.toString(), true, 24);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, R.string.detail_net_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lays two spans over each title range, from Index to Index+Length: a click span that opens
     * the search and a colour span. Example: Index 5 and Length 3 cover offsets 5 to 8, brackets
     * included. The offsets must come from parsing this same content, or setSpan throws for an
     * out-of-range index.
     */
    private SpannableString buildSpannableContent(String content, List<ExtendInfoBean> infos) {
        SpannableString spannableContent = new SpannableString(content);
        for (int i = 0; i < infos.size(); i++) {
            ExtendInfoSpan span = new ExtendInfoSpan(infos.get(i));
            spannableContent.setSpan(span, Integer.parseInt(infos.get(i).Index), Integer.parseInt(infos.get(i).Index) + Integer.parseInt(infos.get(i).Length),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#e7370c"));
            spannableContent.setSpan(colorSpan, Integer.parseInt(infos.get(i).Index), Integer.parseInt(infos.get(i).Index) + Integer.parseInt(infos.get(i).Length),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableContent;
    }

    /**
     * 显示图片列表
     *
     * @param pics
     */
    private void showPictures(List<PicUrlBean> pics) {
        // Rebuilds the picture column; old views are removed first so that rebinding does not
        // duplicate them. Each picture's click opens the large viewer with that picture's own URL
        // and size. A ".gif" anywhere in the URL, in any letter case, shows the gif badge.
        if (pics != null && !pics.isEmpty()) {
            imagesLayout.setVisibility(View.VISIBLE);
            imagesLayout.removeAllViews();
            for (int i = 0; i < pics.size(); i++) {
                final String bigPicture = pics.get(i).bigpicture;
                final String width = pics.get(i).width;
                final String height = pics.get(i).height;
                View view = View.inflate(this, R.layout.large_image_list, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                imageLoader.displayImage(bigPicture, imageView, coverOptions, null);
                imagesLayout.addView(view);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLargeImage(bigPicture, width, height);
                    }
                });
                ImageView gifView = (ImageView) view.findViewById(R.id.gif);
                if (bigPicture.toLowerCase().indexOf(".gif") != -1) {
                    gifView.setVisibility(View.VISIBLE);
                } else {
                    gifView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 打开大图详情浏览界面
     *
     * @param url
     * @param width
     * @param height
     */
    private void openLargeImage(String url, String width, String height) {
        // Opens only while the post has pictures. It passes the whole post, the tapped picture's
        // URL and size, and the current like state.
        if (discussBean != null && discussBean.picurls != null && !discussBean.picurls.isEmpty()) {
            Intent intent = new Intent(CircleDetailActivity.this, LargeWallpaperActivity.class);
            intent.putExtra("DiscussBookListBean", discussBean);
            intent.putExtra("url", url);
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            intent.putExtra("like", isLiked);
            intent.putExtra("from", 1);
            startActivity(intent);
        }
    }

    /**
     * 设置等级图标
     *
     * @param level
     * @param image
     */
    private void setLevelIcon(String level, ImageView image) {
        // Maps "1" to "9" to the level icons and "10" to the manager icon. Any other value, null
        // included, leaves the image as it was.
        if ("1".equals(level)) {
            image.setImageResource(R.drawable.level1);
        } else if ("2".equals(level)) {
            image.setImageResource(R.drawable.level2);
        } else if ("3".equals(level)) {
            image.setImageResource(R.drawable.level3);
        } else if ("4".equals(level)) {
            image.setImageResource(R.drawable.level4);
        } else if ("5".equals(level)) {
            image.setImageResource(R.drawable.level5);
        } else if ("6".equals(level)) {
            image.setImageResource(R.drawable.level6);
        } else if ("7".equals(level)) {
            image.setImageResource(R.drawable.level7);
        } else if ("8".equals(level)) {
            image.setImageResource(R.drawable.level8);
        } else if ("9".equals(level)) {
            image.setImageResource(R.drawable.level9);
        } else if ("10".equals(level)) {
            image.setImageResource(R.drawable.manager);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20) {
            loadLikes();
        }
        if (resultCode == 10) {
            if (data != null) {
                String replyContent = data.getStringExtra("content");
                if (replyContent != null) {
                    if (morePopup != null && morePopup.isShowing()) {
                        morePopup.dismiss();
                    }
                    if (isHotReply) {
                        if (hotReplyAdapter.getItem(selectedPosition).replyList == null) {
                            hotReplyAdapter.getItem(selectedPosition).replyList = new ArrayList<ReplyBean>();
                        }
                        hotReplyAdapter.getItem(selectedPosition).replyList.add(
                                new ReplyBean(data.getStringExtra("content"), AppConfig.userInfo.screenname));
                        hotReplyAdapter.notifyDataSetChanged();
                    } else {
                        if (replyAdapter.getItem(selectedPosition).replyList == null) {
                            replyAdapter.getItem(selectedPosition).replyList = new ArrayList<ReplyBean>();
                        }
                        replyAdapter.getItem(selectedPosition).replyList.add(
                                new ReplyBean(data.getStringExtra("content"), AppConfig.userInfo.screenname));
                        replyAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Requests the signed-in user's role functions (code 30). It needs a user id, a network and a
     * loaded post, because onRoleFunctionsLoaded compares against the post's community and
     * section.
     */
    private void loadLikes() {
        if (!TextUtils.isEmpty(AppConfig.userInfo.uid)) {
            if (CommonUtils.isNetworkAvailable(this)) {
                if (discussBean != null) {
                    params.clear();
                    params.put("userid", AppConfig.userInfo.uid);
                    requestGet(AppConfig.BASE_URL + AppConfig.USER_ROLE_FUNCTION_URL, true, 30);
                }
            }
        }
    }

    /**
     * Draws the like avatars, 35dp each with a 10dp right margin, until the row is nearly full.
     * The width budget is the screen minus 20dp; each avatar uses 45dp, and drawing stops once
     * less than 50dp remains. Example at 3 px per dp on a 1080 px screen: budget 1020, 135 per
     * avatar, 75 left after 7 avatars, which is below 150, so 7 are shown. A null or empty list
     * hides the strip.
     */
    public void bindLikes(List<LikeBean> likeBeans) {
        if (likeBeans != null && !likeBeans.isEmpty()) {
            likeContainer.setVisibility(View.VISIBLE);
            if (likeHeadLayout != null) {
                likeHeadLayout.removeAllViews();
                if (discussBean != null) {
                    // The count shown here is the server praisenum; onPraiseResult sets its local
                    // counter after this call.
                    likeCountView.setText(String.format(getString(R.string.like_count), discussBean.praisenum));
                }
                int allWidth = screenWidth - DensityUtils.dip2px(this, 20.0F);
                for (int i = 0; i < likeBeans.size(); i++) {
                    allWidth -= DensityUtils.dip2px(this, 45.0F);
                    CircleImageView headImage = new CircleImageView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dip2px(this, 35.0F), DensityUtils.dip2px(this, 35.0F));
                    headImage.setLayoutParams(params);
                    // The margin is set on the same params object already given to the view, so it
                    // still takes effect at layout.
                    params.setMargins(0, 0, DensityUtils.dip2px(this, 10.0F), 0);
                    imageLoader.displayImage(likeBeans.get(i).profileimageurl, headImage, avatarOptions, null);
                    likeHeadLayout.addView(headImage);
                    // Stops after adding the avatar that used up the budget, so the last avatar
                    // drawn is the one that crossed the limit.
                    if (allWidth < DensityUtils.dip2px(this, 50.0F)) {
                        return;
                    }
                }
            }
        } else {
            likeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 点击赞或者取消赞更新布局
     */
    private void updateLikeList(boolean isLiked, String profileimageurl, String screenname) {
        // Edits the local like list after the user likes or unlikes, then redraws it. A like puts
        // the user's avatar first. An unlike removes the last entry whose avatar URL equals the
        // user's, or nothing if none matches.
        LikeBean bean = new LikeBean();
        bean.profileimageurl = profileimageurl;
        bean.screenname = screenname;
        if (isLiked) {
            likeList.add(0, bean);
        } else {
            int needRemoveIndex = -1;
            for (int i = 0; i < likeList.size(); i++) {
                if (likeList.get(i).profileimageurl.equals(profileimageurl)) {
                    needRemoveIndex = i;
                }
            }
            if (needRemoveIndex != -1) {
                likeList.remove(needRemoveIndex);
            }
        }
        bindLikes(likeList);
    }

    /**
     * Praise-list result (code -1). Only a non-empty list replaces likeList and redraws the strip;
     * an empty list leaves the strip as it was.
     */
    private void onLikeListLoaded(String result) {
        if (result != null) {
            String code = "";
            try {
                code = JsonUtils.getValue(result, "code");
                if (code.equals("200")) {
                    String info = JsonUtils.getValue(result, "info");
                    Type listtype = new TypeToken<ArrayList<LikeBean>>() {
                    }.getType();
                    List<LikeBean> likeBeans = JsonUtils.parseList(info, listtype);
                    if (likeBeans != null && !likeBeans.isEmpty()) {
                        likeList.clear();
                        likeList.addAll(likeBeans);
                        bindLikes(likeBeans);
                    }
                } else {
                    String code_msg = JsonUtils.getValue(result,
                            "code_msg");
                    ToastUtils.showText(CircleDetailActivity.this,
                            code_msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics session calls are paired between onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs the EventBus registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the Back key this way, finishing the activity and consuming the event. A push
        // launch rebuilds the stack under the tab screen. Arriving from MainActivity reopens the
        // tab screen. Other keys get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (fromPush) {
            Intent intent = new Intent(CircleDetailActivity.this, TabSelectActivity.class);
            intent.putExtra("flag", "hot");
            AppManager.getInstance().finishAllActivities();
            startActivity(intent);
        }
        if ("MainActivity".equals(fromSource)) {
            startActivity(new Intent(this, TabSelectActivity.class));
        }
        finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Same exit handling as the Back key in onKeyDown.
            case R.id.back:
                if (fromPush) {
                    Intent intent = new Intent(CircleDetailActivity.this, TabSelectActivity.class);
                    intent.putExtra("flag", "hot");
                    AppManager.getInstance().finishAllActivities();
                    startActivity(intent);
                }
                if ("MainActivity".equals(fromSource)) {
                    startActivity(new Intent(this, TabSelectActivity.class));
                }
                finish();
                break;
            case R.id.btnLike:
                // Without a user id, the login screen opens with request code 20, and its return
                // re-requests the role functions.
                if (!TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                    if (discussBean != null) {
                        praiseDiscuss(AppConfig.userInfo.uid, discussBean);
                    }
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class), 20);
                    Toast.makeText(this, getString(R.string.login_like), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btnReply:
                if (!TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                    // The reply screen gets the whole post and is not started for a result.
                    Intent intent = new Intent(this, ReplyActivity.class);
                    intent.putExtra("DiscussBookListBean", discussBean);
                    startActivity(intent);
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class), 20);
                    Toast.makeText(this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnRight:
                showReportMenu();
                break;
            case R.id.head:
                if (discussBean != null) {
                    Intent intent = new Intent(CircleDetailActivity.this,
                            TalentDetailActivity.class);
                    intent.putExtra("headurl", discussBean.profileimageurl);
                    intent.putExtra("username", discussBean.screenname);
                    intent.putExtra("level", discussBean.userlevel);
                    intent.putExtra("userid", discussBean.userid);
                    startActivity(intent);
                }
                break;
            // Reports the post after a confirmation dialog, with feedback type "3"; replies are
            // reported from the reply sheet with "4".
            case R.id.btnReport:
                if (discussBean != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CircleDetailActivity.this);
                    builder.setMessage(getResources()
                            .getString(R.string.sure_report))
                            .setCancelable(false)
                            .setPositiveButton(
                                    getResources().getString(
                                            R.string.bookrack_sure),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            dialog.cancel();
                                            reportDiscuss(discussBean.id, "3");
                                        }
                                    })
                            .setNegativeButton(
                                    getResources().getString(
                                            R.string.cancle),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }

                break;
            // The three report-menu actions act on the post itself (idType "1"). They set fields
            // rather than pass arguments because onManageDone reads the same fields when the
            // answer arrives.
            case R.id.btnDelete:
                operateType = "3";
                idType = "1";
                manageDiscuss(discussBean.id);
                break;
            case R.id.btnSuper:
                operateType = "1";
                idType = "1";
                manageDiscuss(discussBean.id);
                break;
            case R.id.btnTop:
                operateType = "2";
                idType = "1";
                manageDiscuss(discussBean.id);
                break;
        }
    }


    /**
     * 举报讨论内容
     *
     * @param discussId
     */
    private void reportDiscuss(String discussId, String feedbacktype) {
        // Posts the feedback type and target id (code 19); nothing is sent while offline.
        if (CommonUtils.isNetworkAvailable(CircleDetailActivity.this)) {
            JSONObject jo = new JSONObject();

            try {
                jo.put("feedtype", feedbacktype);
                jo.put("feedbackdiscussid", discussId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            requestPost(AppConfig.BASE_URL + AppConfig.FEEDBACK_URL,
                    jo, true, 19);
        }
    }

    /**
     * 对话题点赞
     *
     * @param bean 讨论对象
     */
    private void praiseDiscuss(String userId, DiscussBookListBean bean) {
        // Posts a like toggle (code 18) that carries the post's current ispraised value as
        // praisetype; onPraiseResult flips that value afterwards.
        if (CommonUtils.isNetworkAvailable(CircleDetailActivity.this)) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("userid", userId);
                jo.put("discussid", bean.id);
                jo.put("discusstype", "1");
                jo.put("praisetype", bean.ispraised);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestPost(AppConfig.BASE_URL + AppConfig.DISCUSS_PRAISE_URL, jo, true, 18);
        }
    }

    /**
     * Builds operatevalue from the current state so that each action toggles. For the post: delete
     * sends "1", feature sends "0" when isgood is "1" and "1" otherwise, and pin sends "0" when
     * toptype is "2" and "1" otherwise. For a reply: delete sends "1", and pin sends "0" for a hot
     * reply and "1" otherwise. Example: isgood "1" sends "0", and onManageDone then sets isgood to
     * "0".
     */
    private void manageDiscuss(String id) {
        if (CommonUtils.isNetworkAvailable(CircleDetailActivity.this)) {
            String operateValue = "";
            if (idType.equals("1")) {
                if (operateType.equals("3")) {
                    operateValue = "1";
                } else if (operateType.equals("1")) {
                    operateValue = discussBean.isgood.equals("1") ? "0" : "1";
                } else if (operateType.equals("2")) {
                    operateValue = discussBean.toptype.equals("2") ? "0" : "1";
                }
            } else {
                if (operateType.equals("3")) {
                    operateValue = "1";
                } else if (operateType.equals("2")) {
                    operateValue = isHotReply ? "0" : "1";
                }
            }
            JSONObject jo = new JSONObject();
            try {
                jo.put("id", id);
                jo.put("idtype", idType);
                jo.put("operatetype", operateType);
                jo.put("userid", AppConfig.userInfo.uid);
                jo.put("operatevalue", operateValue);
                // The stored login token goes along; an expired one comes back as code "820".
                jo.put("logintoken", getPreference("logintoken", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestPostString(AppConfig.BASE_URL + AppConfig.DISCUSS_MANAGE_URL,
                    jo.toString(), true, 31);
        }
    }

    private void showMorePopup(final ImageView anchor, final String discussIdValue) {
        if (morePopup == null) {
            morePopupView = View.inflate(this, R.layout.pop_more, null);
            morePopupView.setFocusable(true);
            morePopupView.setFocusableInTouchMode(true);
            morePopup = new PopupWindow(morePopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            applyPopupStyle(morePopup);
        }

        int menuCount = 2;
        if (canSetTop) {
            menuCount++;
            morePopupView.findViewById(R.id.pop_top).setVisibility(View.VISIBLE);
            morePopupView.findViewById(R.id.pop_top).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    operateType = "2";
                    idType = "2";
                    manageDiscuss(discussIdValue);
                }
            });
        } else {
            morePopupView.findViewById(R.id.pop_top).setVisibility(View.GONE);
        }
        if (canDelete) {
            menuCount++;
            morePopupView.findViewById(R.id.pop_delete).setVisibility(View.VISIBLE);
            morePopupView.findViewById(R.id.pop_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    operateType = "3";
                    idType = "2";
                    manageDiscuss(discussIdValue);
                }
            });
        } else {
            morePopupView.findViewById(R.id.pop_delete).setVisibility(View.GONE);
        }
        morePopupView.findViewById(R.id.pop_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                    Intent intent = new Intent(CircleDetailActivity.this, ReplyActivity.class);
                    intent.putExtra("id", discussIdValue);
                    if (isHotReply) {
                        intent.putExtra("userid", hotReplyAdapter.getItem(selectedPosition).userid);
                        intent.putExtra("screenname", hotReplyAdapter.getItem(selectedPosition).screenname);
                    } else {
                        intent.putExtra("userid", replyAdapter.getItem(selectedPosition).userid);
                        intent.putExtra("screenname", replyAdapter.getItem(selectedPosition).screenname);
                    }
                    startActivityForResult(intent, 21);
                } else {
                    startActivityForResult(new Intent(CircleDetailActivity.this, LoginActivity.class), 20);
                    Toast.makeText(CircleDetailActivity.this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
                }
            }
        });
        morePopupView.findViewById(R.id.pop_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CircleDetailActivity.this);
                builder.setMessage(getResources()
                        .getString(R.string.sure_report))
                        .setCancelable(false)
                        .setPositiveButton(
                                getResources().getString(
                                        R.string.bookrack_sure),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        dialog.cancel();
                                        reportDiscuss(discussIdValue, "4");
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.cancle),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        morePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        morePopup.setFocusable(true); //设置PopupWindow可获得焦点
        morePopup.setOutsideTouchable(false);
        morePopup.isOutsideTouchable();
        morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setBackgroundResource(R.drawable.circle_detail_more);
            }
        });
        morePopup.update();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int menuWidth = getResources().getDrawable(R.drawable.pop_more_report_normal).getMinimumWidth();
        int showHeight = getResources().getDrawable(R.drawable.pop_more_report_normal).getMinimumHeight();
        int desHeight = showHeight - anchor.getHeight();
        morePopup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - menuCount * menuWidth, location[1] - desHeight / 2);

    }

    /**
     * Full-screen sheet of actions for one reply, shared as morePopup and built only on the first
     * call. Its listeners are attached again on every call because they capture this reply's id.
     * The top and delete rows show only with the matching rights.
     */
    private void showBottomMorePopup(final ImageView anchor, final String discussIdValue) {
        if (morePopup == null) {
            morePopupView = View.inflate(this, R.layout.pop_bottom_more, null);
            morePopupView.setFocusable(true);
            morePopupView.setFocusableInTouchMode(true);
            morePopup = new PopupWindow(morePopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            applyPopupStyle(morePopup);
        }
        // Tapping the empty area or the cancel button closes the sheet.
        morePopupView.findViewById(R.id.empty_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                morePopup.dismiss();
            }
        });
        ((Button) morePopupView.findViewById(R.id.mBtn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                morePopup.dismiss();
            }
        });


        if (canSetTop) {
            morePopupView.findViewById(R.id.pop_top).setVisibility(View.VISIBLE);
            morePopupView.findViewById(R.id.pop_top).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    operateType = "2";
                    idType = "2";
                    manageDiscuss(discussIdValue);
                }
            });
        } else {
            morePopupView.findViewById(R.id.pop_top).setVisibility(View.GONE);
        }
        if (canDelete) {
            morePopupView.findViewById(R.id.pop_delete).setVisibility(View.VISIBLE);
            morePopupView.findViewById(R.id.pop_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    operateType = "3";
                    idType = "2";
                    manageDiscuss(discussIdValue);
                }
            });
        } else {
            morePopupView.findViewById(R.id.pop_delete).setVisibility(View.GONE);
        }
        // Message opens the reply screen addressed to the selected reply's author with request
        // code 21; a result code 10 from it is handled in onActivityResult. A user who is not
        // signed in is sent to login instead.
        morePopupView.findViewById(R.id.pop_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                    Intent intent = new Intent(CircleDetailActivity.this, ReplyActivity.class);
                    intent.putExtra("id", discussIdValue);
                    if (isHotReply) {
                        intent.putExtra("userid", hotReplyAdapter.getItem(selectedPosition).userid);
                        intent.putExtra("screenname", hotReplyAdapter.getItem(selectedPosition).screenname);
                    } else {
                        intent.putExtra("userid", replyAdapter.getItem(selectedPosition).userid);
                        intent.putExtra("screenname", replyAdapter.getItem(selectedPosition).screenname);
                    }
                    startActivityForResult(intent, 21);
                } else {
                    startActivityForResult(new Intent(CircleDetailActivity.this, LoginActivity.class), 20);
                    Toast.makeText(CircleDetailActivity.this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Report asks for confirmation first, then sends feedback type "4" with the reply id.
        morePopupView.findViewById(R.id.pop_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CircleDetailActivity.this);
                builder.setMessage(getResources()
                        .getString(R.string.sure_report))
                        .setCancelable(false)
                        .setPositiveButton(
                                getResources().getString(
                                        R.string.bookrack_sure),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        dialog.cancel();
                                        reportDiscuss(discussIdValue, "4");
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.cancle),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        morePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        morePopup.setFocusable(true); //设置PopupWindow可获得焦点
        morePopup.setOutsideTouchable(false);
        morePopup.isOutsideTouchable();
        // Dismissing restores the anchor's collapsed icon, which the adapter switched to the
        // unfolded one when the sheet opened.
        morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setBackgroundResource(R.drawable.circle_detail_more);
            }
        });
        morePopup.update();
        // Shown at 0,0 with full-window size, so it covers the whole screen.
        morePopup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // When scrolling stops with the last row visible, it may load the next page. Because of
        // the header row, the last row's index equals replyAdapter.getCount(). The page counts as
        // full when normal plus hot replies reach pageNo * 20. Example: page 1 gave 17 normal and
        // 3 hot; stopping on row 17 gives 17 + 3 >= 20, so page 2 is requested.
        if (scrollState == SCROLL_STATE_IDLE) {
            int itemsLastIndex = replyAdapter.getCount();
            if (lastVisiblePosition == itemsLastIndex) {
                if (!isLastPage && itemsLastIndex + hotReplyCount >= pageNo * 20
                        && CommonUtils.isNetworkAvailable(this)) {
                    // pageNo is bumped before the request, so loadReplyPage asks for the next
                    // page, once the page last asked for has arrived (its hot replies counted).
                    // isLastPage set by onReplyPageLoaded stops further bumps.
                    pageNo++;
                    if (discussBean != null && !TextUtils.isEmpty(discussBean.id)) {
                        loadReplyPage(discussBean.id);
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible row 10 with 8 rows on screen gives 17.
        lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
    }

    @NBSInstrumented
    class ExtendInfoSpan extends ClickableSpan implements View.OnClickListener {
        private ExtendInfoBean extendInfo;

        public ExtendInfoSpan(ExtendInfoBean extendInfo) {
            this.extendInfo = extendInfo;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.bgColor = Color.parseColor("#ffffff");
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CircleDetailActivity.this, DiscussBookSearchActivity.class);
            intent.putExtra("bookName", extendInfo.name);//书名带《》传递
            startActivity(intent);
        }
    }


    /**
     * Binds one reply row: author, time, floor number, level, content with linked titles, the
     * author's sub-replies and the more button.
     */
    class DiscussReplyAdapter extends BaseListAdapter<DiscussReplyBean> {

        @Override
        public int getContentView() {
            return R.layout.listview_circledetail_item;
        }

        @Override
        public void initView(View view, final int position, final ViewGroup parent) {
            final DiscussReplyBean reply = getItem(position);
            TextView itemName = (TextView) getView(view, R.id.item_name);
            TextView itemTime = (TextView) getView(view, R.id.item_time);
            TextView itemContent = (TextView) getView(view, R.id.item_content);
            TextView itemPos = (TextView) getView(view, R.id.item_position);
            final ImageView itemIcon = (ImageView) getView(view, R.id.item_icon);
            ImageView itemLevel = (ImageView) getView(view, R.id.item_level);
            final ImageView moreButton = (ImageView) getView(view, R.id.more);
            ListView detailListView = (ListView) getView(view, R.id.mlistview);
            View viewLine = getView(view, R.id.line);

            // Tapping the avatar opens that reply author's profile with their picture, name, level
            // and id.
            itemIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(parent.getContext(), TalentDetailActivity.class);
                    intent.putExtra("headurl", reply.profileimageurl);
                    intent.putExtra("username", reply.screenname);
                    intent.putExtra("level", reply.userlevel);
                    intent.putExtra("userid", reply.userid);
                    startActivity(intent);
                }
            });

            // A fresh nested adapter is made on each bind so that a recycled row shows only this
            // reply's sub-replies. A reply without any hides the nested list and its divider line.
            if (reply.replyList != null && reply.replyList.size() > 0) {
                viewLine.setVisibility(View.VISIBLE);
                detailListView.setVisibility(View.VISIBLE);
                ReplyListAdapter listAdapter = new ReplyListAdapter();
                detailListView.setAdapter(listAdapter);
                listAdapter.setList(reply.replyList);
            } else {
                viewLine.setVisibility(View.GONE);
                detailListView.setVisibility(View.GONE);
            }

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The more button toggles the sheet; tapping it while the sheet is showing
                        // closes it. Opening records the row's position and whether it is a hot
                        // reply (toptype "2"), which the sheet's actions and their results read
                        // later. Only replies with toptype "2" sit in the hot adapter, so this
                        // flag also tells which adapter the position belongs to.
                        if (morePopup != null && morePopup.isShowing()) {
                            morePopup.dismiss();
                            moreButton.setBackgroundResource(R.drawable.circle_detail_more);
                        } else {
                            selectedPosition = position;
                            if (reply.toptype != null && reply.toptype.equals("2")) {
                                isHotReply = true;
                            } else {
                                isHotReply = false;
                            }
                            showBottomMorePopup(moreButton, reply.id);
                            moreButton.setBackgroundResource(R.drawable.circle_detail_more_unfold);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            itemName.setText(reply.screenname);
            itemTime.setText(CommonUtils.formatTime(reply.createtime));
            if (reply.extendinfo != null && reply.extendinfo.size() > 0) {
                itemContent.setClickable(true);
                SpannableString spannableString = buildSpannableContent(reply.content, reply.extendinfo);
                itemContent.setText(spannableString);
                itemContent.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                itemContent.setText(reply.content);
            }
            // An empty level is shown as level 1, because setLevelIcon would leave a recycled
            // row's old icon in place.
            if (TextUtils.isEmpty(reply.userlevel)) {
                itemLevel.setImageResource(R.drawable.level1);
            } else {
                setLevelIcon(reply.userlevel, itemLevel);
            }
            // reply.position is the floor number shown through the discuss_content_num format.
            itemPos.setText(String.format(getString(R.string.discuss_content_num), reply.position));
            imageLoader.displayImage(reply.profileimageurl, itemIcon, avatarOptions, null);
        }


    }

    /**
     * Shows each sub-reply as "name: content" with the name and colon coloured. Example: name
     * "Amy" gives "Amy: hi", coloured from 0 to 4, which covers "Amy:".
     */
    class ReplyListAdapter extends BaseListAdapter<ReplyBean> {

        @Override
        public int getContentView() {
            return R.layout.replylist_item;
        }

        @Override
        public void initView(View view, int position, ViewGroup parent) {
            ReplyBean bean = getItem(position);
            TextView replyText = (TextView) getView(view, R.id.text);
            String commentContent = bean.screenname + ": " + bean.content;
            // 创建一个 SpannableStringBuilder对象
            SpannableStringBuilder sb = new SpannableStringBuilder(commentContent);
            // 设置字体颜色
            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#2a72a4")), 0, bean.screenname.length() + 1,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            replyText.setText(sb);
        }
    }

}
