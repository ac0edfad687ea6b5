/*
 * Shows one posted picture discussion with its author, like avatars, hot and normal replies, and
 * moderator actions, all driven by server responses. onCreate takes the discussion id from a push
 * message or the "id" extra, builds the views, then requests the detail. Every response comes back
 * through onRequestResult and is routed by its numeric flag. handleDetailResponse stores
 * discussBean, picks a bottom bar and then calls refreshDiscussion, which fires the reply,
 * hot-reply and role requests. After a successful like, download or moderation call, discussBean
 * and the local counters are changed in place rather than reloaded. Moderation needs operateType,
 * operateIdType, selectedPosition and inHotList to be set before submitManage and left unchanged
 * until its response arrives, because handleManageResponse reads them again.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.DiscussReplyBean;
import com.android.comicsisland.bean.LikeBean;
import com.android.comicsisland.bean.ReplyBean;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.common.ActivityStackUtils;
import com.android.comicsisland.common.AppManager;
import com.android.comicsisland.common.HashUtils;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.BitmapUtils2;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.view.CircleImageView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushMessage;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One OnClickListener serves the toolbar, header and bottom-bar buttons and the report popup
 * buttons; the scroll listener drives reply paging.
 */
public class WallpaperDetailActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener{
    private LinearLayout bottomLayout, bottomLayout2, likeHeadLayout, hotReplyLayout;
    private PopupWindow reportPopup;
    private ListView listView, hotListView;
    private View headerView, footerView;
    private View morePopupView, reportPopupView;
    private DisplayImageOptions wallpaperOptions;
    private DisplayImageOptions headOptions;
    private ImageView rightButton, headImageView, likeButton, saveButton, largeImageView, gifMarkView, replyButton;
    private TextView titleView, contentView, userNameView, hotReplyCountView, likeCountView, replyCountView, downCountView;
    /**
     * Holds the ListView position of the last visible row, not the first; onScroll sets it and
     * onScrollStateChanged compares it with the reply count.
     */
    private int firstVisibleIndex = 0;
    private RelativeLayout headLayout;
    /**
     * Mirrors the avatars drawn by showLikeAvatars; it is replaced by handleLikeListResponse and
     * edited one entry at a time by updateLikeList.
     */
    private List<LikeBean> likeList = new ArrayList<LikeBean>();
    /**
     * Current like state of the signed-in user; showDetail can set it to true, and
     * handleLikeResponse flips it only after the server returns 200.
     */
    private boolean liked = false;
    /**
     * Snapshot of ispraised taken when the detail first loads; notifyLikeChanged compares the
     * current state against it on exit.
     */
    private String loadedPraised;
    private String discussId;
    /**
     * Null until the first successful detail response; many handlers dereference it, and their try
     * blocks catch the failure when it is still null.
     */
    private DiscussBookListBean discussBean;
    /**
     * Both use the same adapter class: discussAdapter feeds the main list, and hotAdapter feeds
     * the nested list in the header that holds replies with toptype "2".
     */
    private DiscussAdapter discussAdapter, hotAdapter;
    /**
     * One-based page number sent by loadReplies; the scroll listener increments it and a publish
     * event resets it to 1.
     */
    private int pageNo = 1;

    /**
     * Set once a page comes back empty or with fewer than 20 rows, which stops further
     * scroll-triggered loads.
     */
    private boolean noMoreData = false;
    /**
     * Tells handleReplyList to clear both adapters before adding the next page, so old rows stay
     * on screen until the fresh page arrives.
     */
    private boolean refreshing = false;
    /**
     * These counters start from the strings parsed in showDetail and are then adjusted locally
     * after each successful response, so the shown numbers change without a reload.
     */
    private int replyCount = 0;
    private int hotReplyCount = 0;
    private int downloadCount = 0;
    private int likeCount = 0;
    /**
     * Adapter position of the reply whose "more" menu was opened last; inHotList says whether it
     * indexes hotAdapter or discussAdapter.
     */
    private int selectedPosition;
    private String fromActivity;
    /**
     * Moderator permissions; only handleRoleFunctions sets them, and only to true, so a right once
     * granted lasts for the life of the activity.
     */
    private boolean canMarkGood = false;
    private boolean canTop = false;
    private boolean canDelete = false;
    /**
     * Community of the loaded discussion; "3" selects the bar with the save button, and role
     * entries with a non-"0" community id are matched against it.
     */
    private String communityId = "";
    private PopupWindow morePopup;
    /**
     * "1" marks as good, "2" pins, "3" deletes; operateIdType "1" means the discussion and "2"
     * means a reply. Both are read again when the response arrives, so a second action started
     * before then overwrites them.
     */
    private String operateType = "";
    private String operateIdType = "";
    /**
     * Set only when a push message with content opened the screen; it is separate from the
     * from_push intent flag that finish reads.
     */
    private Boolean fromPush = false;
    private boolean inHotList = false;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.activity_wallpaperdetail);
		// wallpaperOptions is used only for the large image, and headOptions for every avatar: the
		// author, the like strip and each reply row.
		wallpaperOptions = new ImageOptionsBuilder().displayOptions(R.color.C2, true,ImageScaleType.EXACTLY_STRETCHED,Bitmap.Config.RGB_565);
		headOptions=new ImageOptionsBuilder().displayOptions(R.drawable.log_icon_normal);
		Intent i=getIntent();

        // When a push message is present, its content is used as the discussion id. If that
        // content is empty, discussId stays null and the detail request still goes out.
        MiPushMessage message = (MiPushMessage)getIntent().getSerializableExtra("key_message");
        if(message != null) {
            String pushMsg = message.getContent();
            if(!TextUtils.isEmpty(pushMsg)){
                try{
                    fromPush = true;
                    MobclickAgent.onEvent(this,"circle_new", getString(R.string.push_umeng_wallpaperdetail));
                    discussId = pushMsg;
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        } else {
            discussId=i.getStringExtra("id");
        }
		// The "ad" extra is compared with "MainActivity" when leaving; the from_push extra feeds
		// the inherited flag that finish checks.
		fromActivity=i.getStringExtra("ad");
        from_push=i.getBooleanExtra("from_push",false);
        // Views must exist before the detail request starts, because every response handler writes
        // into them.
        initViews();
		loadDiscussDetail(discussId);
        // Registered so onEventMainThread receives String events; onDestroy unregisters.
        EventBus.getDefault().register(this);
	}

    /**
     * Sends nothing when offline, which leaves the page empty without a message; otherwise flag 12
     * routes the answer to handleDetailResponse.
     */
    private void loadDiscussDetail(String discussId){
        if (CommonUtils.isNetworkAvailable(this)) {
            // requestParams is shared by every GET request here, so each loader clears it before
            // filling it to keep keys from an earlier request out.
            requestParams.clear();
            requestParams.put("id", discussId);
            requestParams.put("userid", AppConfig.userInfo.uid);
            startRequest(AppConfig.BASE_URL
                    + AppConfig.WALLPAPER_DETAIL_PATH, true, 12);
        }
    }

    /**
     * Runs only after a detail has been parsed. A NumberFormatException or other exception thrown
     * in showDetail is caught by handleDetailResponse and also skips requestRoleFunctions, since
     * that call comes after it.
     */
    private void refreshDiscussion(){
        if (discussBean != null) {
            loadHotReplies(discussBean.id);
            loadReplies(discussBean.id);
            showDetail(discussBean);
            requestRoleFunctions();
        }
    }

    /**
     * Event "5" reloads hot replies and restarts reply paging at page 1. The refreshing flag makes
     * handleReplyList swap in the fresh page instead of appending to the old rows.
     */
    public void onEventMainThread(String publishSuccess){
        if("5".equals(publishSuccess)){
            loadHotReplies(discussBean.id);
            pageNo = 1;
            noMoreData = false;
            refreshing = true;
            loadReplies(discussBean.id);
            // Pre-increment so the shown count already includes the new reply: 7 becomes 8 before
            // it is formatted.
            replyCountView.setText(String.format(getString(R.string.discuss_replycount), ++replyCount));
        }
    }

	/**
	 * Header widgets are found in the inflated headerView, while the title, toolbar button, bottom
	 * bars and main list come from the activity layout.
	 */
	public void initViews() {
		footerView = View.inflate(this, R.layout.listview_foot_wallpaperdetail, null);
		headerView = View.inflate(this, R.layout.listview_head_wallpaperdetail, null);
        // The header lives inside a ListView, so it needs AbsListView layout params rather than
        // those of a plain view group.
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		rightButton =  (ImageView) findViewById(R.id.btnRight);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.report_bg);
        rightButton.setOnClickListener(this);

        largeImageView = (ImageView) headerView.findViewById(R.id.lagreImage);
        largeImageView.setOnClickListener(this);
        gifMarkView = (ImageView) headerView.findViewById(R.id.lagreImage_mark);

        headImageView = (ImageView) headerView.findViewById(R.id.head);
        headImageView.setOnClickListener(this);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        bottomLayout2 = (LinearLayout) findViewById(R.id.bottomLayout2);
        downCountView = (TextView) headerView.findViewById(R.id.down);

		titleView = (TextView) findViewById(R.id.title);
		userNameView = (TextView) headerView.findViewById(R.id.userName);
		contentView = (TextView) headerView.findViewById(R.id.content);
		likeCountView = (TextView) headerView.findViewById(R.id.likeCount);
        replyCountView = (TextView) headerView.findViewById(R.id.reply);
		hotReplyCountView = (TextView) headerView.findViewById(R.id.reply_hot);

		likeHeadLayout = (LinearLayout) headerView.findViewById(R.id.likeHead);
		headLayout = (RelativeLayout) headerView.findViewById(R.id.headLayout);
        hotListView = (ListView) headerView.findViewById(R.id.mlistview_hot);
        hotReplyLayout = (LinearLayout) headerView.findViewById(R.id.layout_reply_hot);

		listView = (ListView) findViewById(R.id.listView);
        listView.setOnScrollListener(this);
        // Added before setAdapter and not selectable; the header takes ListView position 0, so
        // reply n sits at position n, which the paging check relies on.
        listView.addHeaderView(headerView, null, false);
        discussAdapter = new DiscussAdapter();
        listView.setAdapter(discussAdapter);
        listView.setDividerHeight(0);

        // The hot list is nested inside the header and uses its own adapter instance.
        hotAdapter = new DiscussAdapter();
        hotListView.setAdapter(hotAdapter);
	}

    /**
     * Builds the toolbar menu for the discussion itself: report, plus delete, mark-good and pin
     * rows according to the permission flags and the discussion's current state.
     */
    private void showReportPopup() {
        try {
            // The popup is inflated once. Later calls only re-evaluate row visibility and labels,
            // so changes to isgood or toptype show up the next time it opens.
            if (reportPopup == null) {
                reportPopupView = View.inflate(this, R.layout.pop_report, null);
                ((ImageView) reportPopupView.findViewById(R.id.btnReport)).setOnClickListener(this);
                reportPopupView.setFocusable(true);
                reportPopupView.setFocusableInTouchMode(true);
                reportPopup = new PopupWindow(reportPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                initPopupWindow(reportPopup);
            }

            if (canDelete) {
                reportPopupView.findViewById(R.id.layout_function1).setVisibility(View.VISIBLE);
                reportPopupView.findViewById(R.id.btnDelete).setOnClickListener(this);
            } else {
                reportPopupView.findViewById(R.id.layout_function1).setVisibility(View.GONE);
            }

            // With permission but a null isgood, the row stays hidden. Otherwise its label depends
            // on whether isgood is "1", and the row is shown with btnSuper wired.
            if(canMarkGood) {
                TextView textGood = (TextView)reportPopupView.findViewById(R.id.text_good);
                if (discussBean.isgood == null) {
                    reportPopupView.findViewById(R.id.layout_function2).setVisibility(View.GONE);
                } else {
                    if (discussBean.isgood != null && discussBean.isgood.equals("1")) {
                        textGood.setText("\u53d6\u6d88\u52a0\u7cbe");
                    } else {
                        textGood.setText("\u52a0\u7cbe");
                    }
                }

                if (discussBean.isgood != null) {
                    reportPopupView.findViewById(R.id.layout_function2).setVisibility(View.VISIBLE);
                    reportPopupView.findViewById(R.id.btnSuper).setOnClickListener(this);
                }
            } else {
                reportPopupView.findViewById(R.id.layout_function2).setVisibility(View.GONE);
            }

            // Same pattern for pinning: a null toptype hides the row, and toptype "2" selects the
            // label for the already-pinned state.
            if(canTop) {
                TextView textTop = (TextView)reportPopupView.findViewById(R.id.text_top);
                if (discussBean.toptype == null) {
                    reportPopupView.findViewById(R.id.layout_function3).setVisibility(View.GONE);
                } else {
                    if (discussBean.toptype != null && discussBean.toptype.equals("2")) {
                        textTop.setText("\u53d6\u6d88\u7f6e\u9876");
                    } else {
                        textTop.setText("\u7f6e\u9876");
                    }
                }

                if (discussBean.toptype != null) {
                    reportPopupView.findViewById(R.id.layout_function3).setVisibility(View.VISIBLE);
                    reportPopupView.findViewById(R.id.btnTop).setOnClickListener(this);
                }
            } else {
                reportPopupView.findViewById(R.id.layout_function3).setVisibility(View.GONE);
            }

            reportPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.shdow));
            reportPopup.setFocusable(true);
            reportPopup.setOutsideTouchable(false);
            reportPopup.isOutsideTouchable();
            reportPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            reportPopup.update();
            // Anchored just below the toolbar button; any exception while building the menu is
            // printed and the popup is not shown.
            reportPopup.showAsDropDown(rightButton, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests page pageNo with a page size of 20 under flag 20. The size must match the "fewer
     * than 20" end-of-data test in handleReplyList.
     */
    private void loadReplies(String id) {
        if (CommonUtils.isNetworkAvailable(this)) {
            requestParams.clear();
            requestParams.put("discussid", id);
            requestParams.put("pageno", "" + pageNo);
            requestParams.put("pagesize", "20");
            startRequest(AppConfig.BASE_URL+ AppConfig.DISCUSS_REPLY_LIST_PATH,true, 20);
        }
    }

    /**
     * Report request: feedtype "3" comes from reporting the discussion and "4" from reporting a
     * reply. Flag 19 routes the answer to handleReplySubmitResponse.
     */
    private void submitFeedback(String discussid, String reback_type) {
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject reback = new JSONObject();
            try {
                reback.put("feedtype", reback_type);
                reback.put("feedbackdiscussid", discussid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startJsonRequest(AppConfig.BASE_URL+ AppConfig.FEEDBACK_PATH,reback,true, 19);
        }
    }

    /**
     * Always asks for the first 20 hot replies. Its flag -1 is routed to handleLikeListResponse,
     * which parses the answer as LikeBean items for the avatar strip.
     */
    private void loadHotReplies(String id){
        if (CommonUtils.isNetworkAvailable(this)) {
            requestParams.clear();
            requestParams.put("discussid", id);
            requestParams.put("pageno", "1");
            requestParams.put("pagesize", "20");
            startRequest(AppConfig.BASE_URL + AppConfig.HOT_REPLY_LIST_PATH,true,-1);
        }
    }

    /**
     * Counts a download by posting discusstype "3" to the praise path under flag 21. It is called
     * only after the image file was written.
     */
    private void recordDownload(DiscussBookListBean discuss) {
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject praise = new JSONObject();
            try {
                praise.put("discussid", discuss.id);
                praise.put("discusstype", "3");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startJsonRequest(AppConfig.BASE_URL
                    + AppConfig.DISCUSS_PRAISE_PATH, praise, false, 21);
        }
    }

    /**
     * Sends the current ispraised value as praisetype. For example, with "0" the server answers,
     * handleLikeResponse turns liked on and stores "1", and the next tap then sends "1".
     */
    private void praiseDiscuss(String userId, DiscussBookListBean bean) {
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject praise = new JSONObject();
            try {
                praise.put("userid", userId);
                praise.put("discussid", bean.id);
                praise.put("discusstype", "1");
                praise.put("praisetype", bean.ispraised);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startJsonRequest(AppConfig.BASE_URL+ AppConfig.DISCUSS_PRAISE_PATH,praise,true, 18);
        }
    }

	/**
	 * Flag table: 12 detail, 19 report, 20 reply page, 18 like, 21 download, -1 hot-reply request,
	 * 30 roles, 31 moderation. Any other flag is ignored here.
	 */
	@Override
	protected void onRequestResult(String responseInfo, int flag) {
		super.onRequestResult(responseInfo, flag);
		switch (flag) {
			case 12:
				handleDetailResponse(responseInfo);
				break;
			case 19:
				handleReplySubmitResponse(responseInfo);
				break;
			case 20:
				handleReplyList(responseInfo);
				break;
			case 18:
				handleLikeResponse(responseInfo);
				break;
			case 21:
				handleDownloadResponse(responseInfo);
				break;
            case -1:
                handleLikeListResponse(responseInfo);
                break;
            case 30:
                handleRoleFunctions(responseInfo);
                break;
            case 31:
                handleManageResponse(responseInfo);
                break;
		}
	}

    /**
     * Applies a confirmed moderation action to local state, using the operateType, operateIdType,
     * selectedPosition and inHotList values captured when it was sent.
     */
    private void handleManageResponse(String result) {
        try {
            if (result != null) {
                // Code "820" shows a fixed message; codes other than "820" and "200" are ignored
                // without a message.
                if(JsonUtils.getField(result, "code").equals("820")) {
                    ToastUtils.showMessage(WallpaperDetailActivity.this, "\u767b\u5f55\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
                } else {
                    if (JsonUtils.getField(result, "code").equals("200")) {
                        if (morePopup != null && morePopup.isShowing()) {
                            morePopup.dismiss();
                        }

                        String message = "";
                        if (operateType.equals("1")) {
                            // Toggles isgood locally so the next submitManage sends the opposite
                            // value: "0" becomes "1" here, and the following request then sends
                            // "0".
                            if (discussBean.isgood.equals("1")) {
                                discussBean.isgood = "0";
                                message = getString(R.string.disscuss_manage_success4);
                            } else {
                                discussBean.isgood = "1";
                                message = getString(R.string.disscuss_manage_success1);
                            }
                        } else if (operateType.equals("2")) {
                            if (operateIdType.equals("1")) {
                                // Toggles the discussion's pin between toptype "2" and "1", which
                                // also switches the report-menu label the next time it opens.
                                if (discussBean.toptype.equals("2")) {
                                    discussBean.toptype = "1";
                                    message = getString(R.string.disscuss_manage_success5);
                                } else {
                                    discussBean.toptype = "2";
                                    message = getString(R.string.disscuss_manage_success2);
                                }
                            } else {
                                // Unpinning a hot reply: it gets toptype "0", moves into the main
                                // list, the hot count drops by one and the reply count rises by
                                // one.
                                if (inHotList) {
                                    message = getString(R.string.disscuss_manage_success5);
                                    // The item is copied into the other adapter before removeItem,
                                    // because removal shifts the later positions and
                                    // selectedPosition would then point at a different row.
                                    hotAdapter.getList().get(selectedPosition).toptype = "0";
                                    List<DiscussReplyBean> list = new ArrayList<DiscussReplyBean>();
                                    list.add(hotAdapter.getList().get(selectedPosition));
                                    discussAdapter.addTopList(list);
                                    hotAdapter.removeItem(selectedPosition);
                                    hotReplyCount--;
                                    hotReplyCountView.setText(String.format(getString(R.string.discuss_hotreplycount), hotReplyCount));
                                    // The hot section is hidden when its count reaches zero, so
                                    // unpinning the last hot reply removes the whole block.
                                    if (hotReplyCount == 0) {
                                        hotReplyLayout.setVisibility(View.GONE);
                                    } else {
                                        hotReplyLayout.setVisibility(View.VISIBLE);
                                    }
                                    replyCountView.setText(String.format(getString(R.string.discuss_replycount), ++replyCount));
                                } else {
                                    // Pinning a normal reply: it gets toptype "2" and moves into
                                    // the hot list. With one hot reply, pinning another makes the
                                    // hot count 2 and lowers the reply count by one.
                                    message = getString(R.string.disscuss_manage_success2);
                                    discussAdapter.getList().get(selectedPosition).toptype = "2";
                                    List<DiscussReplyBean> list = new ArrayList<DiscussReplyBean>();
                                    list.add(discussAdapter.getList().get(selectedPosition));
                                    hotAdapter.addTopList(list);
                                    discussAdapter.removeItem(selectedPosition);
                                    hotReplyCount++;
                                    hotReplyCountView.setText(String.format(getString(R.string.discuss_hotreplycount), hotReplyCount));
                                    if (hotReplyCount == 0) {
                                        hotReplyLayout.setVisibility(View.GONE);
                                    } else {
                                        hotReplyLayout.setVisibility(View.VISIBLE);
                                    }
                                    replyCountView.setText(String.format(getString(R.string.discuss_replycount), --replyCount));
                                }
                            }
                        } else if (operateType.equals("3")) {
                            // Only reply deletion removes a row and lowers a count; deleting the
                            // discussion itself only shows the success message and closes the
                            // report popup.
                            if (operateIdType.equals("2")) {
                                if (inHotList) {
                                    hotReplyCountView.setText(String.format(getString(R.string.discuss_hotreplycount), --hotReplyCount));
                                    if (hotReplyCount == 0) {
                                        hotReplyLayout.setVisibility(View.GONE);
                                    } else {
                                        hotReplyLayout.setVisibility(View.VISIBLE);
                                    }
                                    hotAdapter.removeItem(selectedPosition);
                                } else {
                                    replyCountView.setText(String.format(getString(R.string.discuss_replycount), --replyCount));
                                    discussAdapter.removeItem(selectedPosition);
                                }
                            }
                            message = getString(R.string.disscuss_manage_success3);
                        }
                        ToastUtils.showMessage(WallpaperDetailActivity.this, message);
                        // The report popup is closed after every successful action, whichever menu
                        // started it.
                        if (reportPopup != null) {
                            reportPopup.dismiss();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the user's role entries. Entries with communityid "0" grant rights when their section
     * id matches the discussion's section, and the others when their community id matches
     * communityId. Function types "1", "2" and "3" enable mark-good, pin and delete.
     */
    private void handleRoleFunctions(String result) {
        try {
            if (result != null) {
                if (JsonUtils.getField(result, "code").equals("200")) {
                    List<RoleFunctionBean> roleFunctionList = JsonUtils.fromJson(JsonUtils.getField(result, "info"), new TypeToken<ArrayList<RoleFunctionBean>>() {
                    }.getType());
                    // An empty or missing list leaves every flag unchanged, so rights granted
                    // earlier in this session remain.
                    if (roleFunctionList != null && roleFunctionList.size() > 0) {
                        for (int i = 0; i < roleFunctionList.size(); i++) {
                            if ("0".equals(roleFunctionList.get(i).communityid)) {
                                if (TextUtils.equals(discussBean.communitysectionid, roleFunctionList.get(i).communitysectionid)) {
                                    switch (roleFunctionList.get(i).functiontype) {
                                        case "1":
                                            canMarkGood = true;
                                            break;
                                        case "2":
                                            canTop = true;
                                            break;
                                        case "3":
                                            canDelete = true;
                                            break;
                                    }
                                }
                            } else {
                                if (TextUtils.equals(communityId, roleFunctionList.get(i).communityid)) {
                                    switch (roleFunctionList.get(i).functiontype) {
                                        case "1":
                                            canMarkGood = true;
                                            break;
                                        case "2":
                                            canTop = true;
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
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the detail, stores the like snapshot and community, picks the bottom bar, then starts
     * the follow-up requests through refreshDiscussion.
     */
    private void handleDetailResponse(String result) {
        try {
            if (result != null) {
                if (JsonUtils.getField(result, "code").equals("200")) {
                    discussBean = JsonUtils.fromJson(JsonUtils.getField(result, "info"), DiscussBookListBean.class);
                    // Taken before any toggle so notifyLikeChanged can tell whether the user
                    // changed the like state while on this page.
                    loadedPraised = discussBean.ispraised;
                    communityId = discussBean.communityid;
                    // community "3" shows the download count and the bottom bar with the save button
                    boolean isDefault = communityId.equals("3");
                    if (!isDefault) {
                        downCountView.setVisibility(View.GONE);
                    } else {
                        downCountView.setVisibility(View.VISIBLE);
                    }
                    // likeButton and replyButton are rebound to whichever bar is visible. This
                    // must happen before refreshDiscussion, because showDetail sets the like icon.
                    // saveButton is bound only in the community "3" branch.
                    if (!isDefault) {
                        bottomLayout2.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.GONE);
                        likeButton = (ImageView) findViewById(R.id.btnLike2);
                        likeButton.setOnClickListener(this);
                        replyButton = (ImageView) findViewById(R.id.btnReply2);
                        replyButton.setOnClickListener(this);
                    } else {
                        bottomLayout2.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        likeButton = (ImageView) findViewById(R.id.btnLike);
                        likeButton.setOnClickListener(this);
                        saveButton = (ImageView) findViewById(R.id.btnSave);
                        saveButton.setOnClickListener(this);
                        replyButton = (ImageView) findViewById(R.id.btnReply);
                        replyButton.setOnClickListener(this);
                    }
                    refreshDiscussion();
                } else {
                    // A non-200 code shows the server's code_msg and leaves discussBean as it was.
                    ToastUtils.showToast(WallpaperDetailActivity.this, JsonUtils.getField(result, "code_msg"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one to the count parsed in showDetail, so 41 downloads show as 42 without refetching
     * the detail.
     */
    private void handleDownloadResponse(String result) {
        try {
            if (result != null) {
                if(JsonUtils.getField(result, "code").equals("200")){
                    downCountView.setText(String.format(getString(R.string.down_count),++downloadCount));
                } else {
                    ToastUtils.showToast(WallpaperDetailActivity.this, JsonUtils.getField(result, "code_msg"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one page of replies, splitting pinned replies (toptype "2") into the hot list, and
     * decides whether more pages remain.
     */
    private void handleReplyList(String result) {
        try {
            if (result == null) {
                return;
            }
            if (JsonUtils.getField(result, "code").equals("200")) {
                String replyList = JsonUtils.getField(result, "info");
                // The footer is removed first so that repeated empty answers never attach it
                // twice.
                listView.removeFooterView(footerView);
                // An info string shorter than three characters, such as "[]", counts as an empty
                // page: the end footer is shown and paging stops.
                if (replyList.length() < 3) {
                    listView.addFooterView(footerView, null, false);
                    noMoreData = true;
                } else {
                    List<DiscussReplyBean> temp = JsonUtils.fromJson(replyList, new TypeToken<ArrayList<DiscussReplyBean>>() {
                    }.getType());
                    // A short page marks the end. For example, 20 rows keep paging on, while 13
                    // rows set noMoreData.
                    if (temp == null || temp.size() == 0 || temp.size() < 20) {
                        noMoreData = true;
                    }
                    // Clearing happens here, when the fresh page arrives, rather than when it is
                    // requested, and hotReplyCount restarts because hot rows are recounted from
                    // this page.
                    if (refreshing) {
                        discussAdapter.cleanList();
                        hotAdapter.cleanList();
                        refreshing = false;
                        hotReplyCount = 0;
                    }
                    List<DiscussReplyBean> hotList = new ArrayList<DiscussReplyBean>();
                    List<DiscussReplyBean> list = new ArrayList<DiscussReplyBean>();
                    // For example, a page with 3 pinned and 17 other replies adds 3 to the hot
                    // count and 17 rows to the main list. The hot count keeps adding across pages.
                    for (int i = 0; i < temp.size(); i++) {
                        if (temp.get(i).toptype != null && temp.get(i).toptype.equals("2")) {
                            hotList.add(temp.get(i));
                            hotReplyCount++;
                        } else {
                            list.add(temp.get(i));
                        }
                    }
                    hotReplyCountView.setText(String.format(getString(R.string.discuss_hotreplycount), hotReplyCount));
                    if (hotReplyCount == 0) {
                        hotReplyLayout.setVisibility(View.GONE);
                    } else {
                        hotReplyLayout.setVisibility(View.VISIBLE);
                    }
                    hotAdapter.addList(hotList);
                    discussAdapter.addList(list);
                }
            } else {
                ToastUtils.showToast(WallpaperDetailActivity.this, JsonUtils.getField(result, "code_msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles flag 19, the report request. Success closes both popups and shows the reply_success
     * string; failure shows the server's code_msg.
     */
    private void handleReplySubmitResponse(String result) {
    	try {
    		if (result == null){
    			return;
    		}
    		
    		if(JsonUtils.getField(result, "code").equals("200")){
                if (reportPopup != null) {
                    reportPopup.dismiss();
                }
                if (morePopup != null && morePopup.isShowing()) {
                    morePopup.dismiss();
                }
                ToastUtils.showToast(WallpaperDetailActivity.this, getString(R.string.reply_success));
    		}else{
    			ToastUtils.showToast(WallpaperDetailActivity.this,JsonUtils.getField(result, "code_msg"));
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Applies a confirmed like toggle: icon, toast, avatar strip and count all change only after
     * code 200, so a failure leaves the screen as it was.
     */
    private void handleLikeResponse(String result){
    	try {
    		if (result == null) {
    			return;
    		}

    		if(JsonUtils.getField(result, "code").equals("200")){
                liked = !liked;
                if(liked){
                    // updateLikeList runs before the count is set, because showLikeAvatars writes
                    // praisenum into the same view; the next line overwrites it with the local
                    // counter.
                    updateLikeList(true, AppConfig.userInfo.profileimageurl, AppConfig.userInfo.screenname);
                    likeButton.setImageResource(R.drawable.like_bg_pressed);
                    ToastUtils.showToast(WallpaperDetailActivity.this, getString(R.string.like_alread));
                    likeCountView.setText(String.format(getString(R.string.like_count), ++likeCount));
                } else {
                    likeButton.setImageResource(R.drawable.like_bg_normal);
                    ToastUtils.showToast(WallpaperDetailActivity.this, getString(R.string.unlike_alread));
                    updateLikeList(false, AppConfig.userInfo.profileimageurl, AppConfig.userInfo.screenname);
                    likeCountView.setText(String.format(getString(R.string.like_count), --likeCount));
                }

                // Keeps ispraised in step with liked, so the next praiseDiscuss sees the state
                // after this toggle.
                discussBean.ispraised = "0".equals(discussBean.ispraised) ? "1" : "0";
    			
    		} else {
    			ToastUtils.showToast(WallpaperDetailActivity.this,JsonUtils.getField(result, "code_msg"));
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Adds the signed-in user at the front of the strip, or removes the last entry whose avatar
     * URL matches theirs. When nothing matches, the list stays as it is. The strip is redrawn
     * either way.
     */
    private void updateLikeList(boolean isAdd, String profileimageurl, String screenname){
        LikeBean likeBean = new LikeBean();
        likeBean.profileimageurl = profileimageurl;
        likeBean.screenname = screenname;
        if(isAdd){
            likeList.add(0, likeBean);
        } else {
            int index = -1;
            for(int i = 0; i < likeList.size(); i++){
                if(likeList.get(i).profileimageurl.equals(profileimageurl)) {
                    index = i;
                }
            }
            if(index != -1){
                likeList.remove(index);
            }
        }
        showLikeAvatars(likeList);
    }

    /**
     * Replaces likeList only when the answer holds at least one entry; an empty answer leaves the
     * avatars already shown.
     */
    private void handleLikeListResponse(String result){
        try{
            if(result != null){
                if(JsonUtils.getField(result, "code").equals("200")){
                    List<LikeBean> list = JsonUtils.fromJson(JsonUtils.getField(result, "info"),new TypeToken<ArrayList<LikeBean>>() {}.getType());
                    if(list != null && !list.isEmpty()) {
                        likeList.clear();
                        likeList.addAll(list);
                        showLikeAvatars(list);
                    }
                } else {
                    ToastUtils.showToast(WallpaperDetailActivity.this,JsonUtils.getField(result, "code_msg"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	/**
	 * Fills the header from the bean and seeds the local counters from its string fields.
	 */
	public void showDetail(DiscussBookListBean discussBean){
		if (discussBean != null) {

            // Checks the same path that btnSave writes to: md5 of the first big picture URL plus
            // ".jpg" under the external storage folder. An existing file shows the save button as
            // pressed.
            if (discussBean.picurls != null && !discussBean.picurls.isEmpty()) {
                File file = new File(Environment.getExternalStorageDirectory()+ "/manhuadao/saveimage/" + HashUtils.md5(discussBean.picurls.get(0).bigpicture) + ".jpg" );
                if(file.exists()){
                    saveButton.setImageResource(R.drawable.save_bg_pressed);
                }

                largeImageView.setVisibility(View.VISIBLE);
                imageLoader.displayImage(discussBean.picurls.get(0).bigpicture, largeImageView, wallpaperOptions,null);
                // A ".gif" anywhere in the URL, in any letter case, shows the gif marker.
                if (discussBean.picurls.get(0).bigpicture.toLowerCase().indexOf(".gif") != -1) {
                    gifMarkView.setVisibility(View.VISIBLE);
                } else {
                    gifMarkView.setVisibility(View.GONE);
                }
            }

            if(!TextUtils.isEmpty(discussBean.replycount)) {
                // Integer.parseInt throws on non-numeric text; the exception ends showDetail and
                // is caught in handleDetailResponse.
                replyCount = Integer.parseInt(discussBean.replycount);
            }
            if(!TextUtils.isEmpty(discussBean.downloadnum)) {
                downloadCount = Integer.parseInt(discussBean.downloadnum);
                downCountView.setText(String.format(getString(R.string.down_count),downloadCount));
            }
            if(!TextUtils.isEmpty(discussBean.praisenum)) {
                likeCount = Integer.parseInt(discussBean.praisenum);
            }

            imageLoader.displayImage(discussBean.profileimageurl,headImageView, headOptions,null);
			titleView.setText(discussBean.title);
			userNameView.setText(discussBean.screenname);

            if(!TextUtils.isEmpty(discussBean.content)){
                contentView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.GONE);
            }
			contentView.setText(discussBean.content);
			// Formats the raw replycount string, not the parsed replyCount, so the first display
			// matches the server's text exactly.
			replyCountView.setText(String.format(getString(R.string.discuss_replycount), discussBean.replycount));

            // ispraised must be non-null here. liked is only ever set to true at this point, never
            // reset to false.
            if (discussBean.ispraised.equals("0")){
                likeButton.setImageResource(R.drawable.like_bg_normal);
            } else{
                liked = true;
                likeButton.setImageResource(R.drawable.like_bg_pressed);
            }
		}
	}

	/**
	 * Redraws the like strip from the given list and hides the whole header block when the list is
	 * null or empty.
	 */
	public void showLikeAvatars(List<LikeBean> likeList) {
		if (likeList != null && !likeList.isEmpty()) {
			headLayout.setVisibility(View.VISIBLE);
			if (likeHeadLayout != null) {
				likeHeadLayout.removeAllViews();
                if (discussBean != null) {
                    // Shows the server's praisenum string; handleLikeResponse overwrites this text
                    // afterwards with its local count.
                    likeCountView.setText(String.format(getString(R.string.like_count), discussBean.praisenum));
                }
				// Each avatar takes 35dp plus a 10dp margin, 45dp in all. On a screen 360dp wide,
				// the budget starts at 340dp; after 6 avatars 70dp remains, and after the 7th only
				// 25dp, below 50, so drawing stops at 7.
				int currentWidth = screenWidth - DensityUtils.dpToPx(this, 20);
				for (int i = 0; i < likeList.size(); i++) {
					currentWidth = currentWidth - DensityUtils.dpToPx(this, 45);
					CircleImageView head = new CircleImageView(this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dpToPx(this, 35), DensityUtils.dpToPx(this, 35));
					head.setLayoutParams(lp);
					// The margin is set on the same params object that was just assigned, and it
					// takes effect because the view is added only afterwards.
					lp.setMargins(0, 0, DensityUtils.dpToPx(this, 10), 0);
					imageLoader.displayImage(likeList.get(i).profileimageurl, head, headOptions, null);
					likeHeadLayout.addView(head);
					if (currentWidth < DensityUtils.dpToPx(this, 50)) {
						break;
					}
				}
			}
		} else {
			headLayout.setVisibility(View.GONE);
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Posts "2" when the like state differs from the one the discussion was loaded with.
     */
    private void notifyLikeChanged(){
        if(discussBean != null && !TextUtils.isEmpty(loadedPraised)){
            // Converts liked into the server's "1"/"0" form; for example, loaded "0" and now liked
            // gives "1", which differs, so "2" is posted.
            String isPraised = liked ? "1" : "0";
            if(!isPraised.equals(loadedPraised)){
                EventBus.getDefault().post("2");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back is handled and consumed; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Both branches can run. A push launch clears the activity stack and opens the tab
            // screen with flag "hot", and an entry from MainActivity opens the tab screen too.
            if (fromPush){
                Intent intent = new Intent(this, TabSelectActivity.class);
                intent.putExtra("flag", "hot");
                AppManager.getInstance().finishAllActivity();
                startActivity(intent);
            }
            if("MainActivity".equals(fromActivity)){
                startActivity(new Intent(this,TabSelectActivity.class));
            }
            // The like-change event is posted before finishing so that listeners see it while this
            // screen closes.
            notifyLikeChanged();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Mirrors the back-key handling in onKeyDown, so both ways out behave alike.
            case R.id.back:
                if (fromPush) {
                    Intent intent = new Intent(this, TabSelectActivity.class);
                    intent.putExtra("flag", "hot");
                    AppManager.getInstance().finishAllActivity();
                    startActivity(intent);
                }
                if ("MainActivity".equals(fromActivity)) {
                    startActivity(new Intent(this, TabSelectActivity.class));
                }
                notifyLikeChanged();
                finish();
                break;

            case R.id.btnSave:
                if (largeImageView != null) {
                    try {
                        // Saves whatever bitmap the large image currently shows. Any drawable
                        // other than a BitmapDrawable makes the cast throw ClassCastException,
                        // which the catch swallows without saving.
                        Bitmap b = ((BitmapDrawable) largeImageView.getDrawable()).getBitmap();
                        if (b != null) {
                            if (discussBean != null && discussBean.picurls != null && !discussBean.picurls.isEmpty()){
                                // The file name is the md5 of the picture URL, so the same picture
                                // always maps to one file. The download is recorded only when
                                // saveToFile returns a file.
                                File file = BitmapUtils2.saveToFile(b, Environment.getExternalStorageDirectory()+ "/manhuadao/saveimage/" + HashUtils.md5(discussBean.picurls.get(0).bigpicture)+ ".jpg");
                                if (file != null) {
                                    ToastUtils.showToast(WallpaperDetailActivity.this,getString(R.string.save_to_photo));
                                    saveButton.setImageResource(R.drawable.save_bg_pressed);
                                    recordDownload(discussBean);
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Opens the author's profile with the avatar, name, level and user id taken from the
            // loaded discussion.
            case R.id.head:
                if(discussBean != null) {
                    Intent intent = new Intent(this, TalentDetailActivity.class);
                    intent.putExtra("headurl", discussBean.profileimageurl);
                    intent.putExtra("username", discussBean.screenname);
                    intent.putExtra("level", discussBean.userlevel);
                    intent.putExtra("userid", discussBean.userid);
                    startActivity(intent);
                }
                break;

            case R.id.btnLike:
                // Without a signed-in uid, login is opened with request code 20, and
                // onActivityResult then reloads role functions.
                if (!TextUtils.isEmpty(AppConfig.userInfo.uid)){
                    if (discussBean != null) {
                        praiseDiscuss(AppConfig.userInfo.uid, discussBean);
                    }
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 20);
                    Toast.makeText(this, getString(R.string.login_like), Toast.LENGTH_SHORT).show();
                }
                break;

            // Same as btnLike, except that no login toast is shown.
            case R.id.btnLike2:
                if (!TextUtils.isEmpty(AppConfig.userInfo.uid)){
                    if (discussBean != null) {
                        praiseDiscuss(AppConfig.userInfo.uid, discussBean);
                    }
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 20);
                }
                break;

            case R.id.btnReply2:
            // Both reply buttons share this case; the discussion bean is passed whole to
            // ReplyActivity.
            case R.id.btnReply:
                if (TextUtils.isEmpty(AppConfig.userInfo.uid)){
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 20);
                } else {
                    Intent intent2 = new Intent(this, ReplyActivity.class);
                    intent2.putExtra("DiscussBookListBean",discussBean);
                    startActivity(intent2);
                }
                break;

            // Opens the full-screen viewer only when a picture exists, passing the bean and the
            // current like state.
            case R.id.lagreImage:
                if(discussBean != null && discussBean.picurls != null && !discussBean.picurls.isEmpty()) {
                    Intent intent = new Intent(this, LargeWallpaperActivity.class);
                    intent.putExtra("DiscussBookListBean", discussBean);
                    intent.putExtra("like", liked);
                    startActivity(intent);
                }
                break;

            case R.id.btnRight:
                showReportPopup();
                break;

            case R.id.btnReport:
                // Asks for confirmation before sending a discussion report (feedtype "3").
                if (discussBean != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(
                            getResources().getString(R.string.sure_report))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.bookrack_sure),  new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    submitFeedback(discussBean.id, "3");
                                }
                            }).setNegativeButton(getResources().getString(R.string.cancle),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;

            case R.id.btnDelete:
                // Discussion-level actions set operateIdType "1". These buttons are wired only by
                // showReportPopup after discussBean has loaded.
                operateType = "3";
                operateIdType = "1";
                submitManage(discussBean.id);
                break;

            case R.id.btnSuper:
                operateType = "1";
                operateIdType = "1";
                submitManage(discussBean.id);
                break;

            case R.id.btnTop:
                operateType = "2";
                operateIdType = "1";
                submitManage(discussBean.id);
                break;
        }
    }

    // operateIdType "1" targets the discussion itself, "2" a single reply
    private void submitManage(String id){
        if (CommonUtils.isNetworkAvailable(this)) {
            // Value table for the discussion: delete sends "1"; mark-good sends "0" when isgood is
            // "1" and "1" otherwise; pin sends "0" when toptype is "2" and "1" otherwise.
            String operateValue = "";
            if (operateIdType.equals("1")) {
                if (operateType.equals("3")) {
                    operateValue = "1";
                } else if (operateType.equals("1")) {
                    if (discussBean.isgood.equals("1")) {
                        operateValue = "0";
                    } else {
                        operateValue = "1";
                    }
                } else if (operateType.equals("2")) {
                    if (discussBean.toptype.equals("2")) {
                        operateValue = "0";
                    } else {
                        operateValue = "1";
                    }
                }
            } else {
                // For a reply: delete sends "1"; pin sends "0" for a hot reply (unpin) and "1" for
                // a normal one. Any other operateType leaves the value empty.
                if (operateType.equals("3")){
                    operateValue = "1";
                } else if (operateType.equals("2")) {
                    if (inHotList) {
                        operateValue = "0";
                    } else {
                        operateValue = "1";
                    }
                }
            }
            JSONObject manage = new JSONObject();
            try {
                manage.put("id", id);
                manage.put("idtype", operateIdType);
                manage.put("operatetype", operateType);
                manage.put("userid", AppConfig.userInfo.uid);
                manage.put("operatevalue", operateValue);
                // Reads the stored login token with an empty default; a server answer of "820" is
                // turned into a message in handleManageResponse.
                String logintoken=getSharedString("logintoken", "");
                manage.put("logintoken", logintoken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON is sent as a string body under flag 31, which routes the answer to
            // handleManageResponse.
            startStringRequest(AppConfig.BASE_URL + AppConfig.DISCUSS_MANAGE_PATH,manage.toString(),true,31);
        }
    }

    /**
     * Positions a horizontal menu to the left of a reply's "more" button. This method and
     * showBottomMorePopup share morePopup, so whichever runs first decides the inflated layout
     * that the other then reuses.
     */
    private void showMorePopup(final ImageView moreBtn, final String id) {
        // Starts at 2 for the message and report entries, which are always present, and grows by
        // one each for the top and delete entries when allowed.
        int menuCount = 2;
        if(morePopup == null) {
            morePopupView = View.inflate(this, R.layout.pop_more, null);
            morePopupView.setFocusable(true);
            morePopupView.setFocusableInTouchMode(true);
            morePopup = new PopupWindow(morePopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            initPopupWindow(morePopup);
        }

        if(canTop) {
            menuCount++;
            morePopupView.findViewById(R.id.pop_top).setVisibility(View.VISIBLE);
            // Listeners are set again on every call because they capture this call's reply id;
            // reusing older listeners would act on the previous reply.
            morePopupView.findViewById(R.id.pop_top).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operateType = "2";
                    operateIdType = "2";
                    submitManage(id);
                }
            });
        } else {
            morePopupView.findViewById(R.id.pop_top).setVisibility(View.GONE);
        }

        if(canDelete){
            menuCount++;
            morePopupView.findViewById(R.id.pop_delete).setVisibility(View.VISIBLE);
            morePopupView.findViewById(R.id.pop_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operateType = "3";
                    operateIdType = "2";
                    submitManage(id);
                }
            });
        } else {
            morePopupView.findViewById(R.id.pop_delete).setVisibility(View.GONE);
        }

        morePopupView.findViewById(R.id.pop_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                    Intent intent = new Intent(WallpaperDetailActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 20);
                    Toast.makeText(WallpaperDetailActivity.this,getString(R.string.login_reply),Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(WallpaperDetailActivity.this, ReplyActivity.class);
                    intent.putExtra("id",id);
                    // inHotList and selectedPosition, set when the menu opened, choose which
                    // adapter supplies the addressee.
                    if (inHotList) {
                        intent.putExtra("userid", hotAdapter.getItem(selectedPosition).userid);
                        intent.putExtra("screenname", hotAdapter.getItem(selectedPosition).screenname);
                    } else {
                        intent.putExtra("userid", discussAdapter.getItem(selectedPosition).userid);
                        intent.putExtra("screenname", discussAdapter.getItem(selectedPosition).screenname);
                    }
                    startActivityForResult(intent, 21);
                }
            }
        });

        morePopupView.findViewById(R.id.pop_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(WallpaperDetailActivity.this);
                builder.setMessage(getResources().getString(R.string.sure_report)).setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.bookrack_sure), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                submitFeedback(id, "4");
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancle),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        morePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        morePopup.setFocusable(true);
        morePopup.setOutsideTouchable(false);
        morePopup.isOutsideTouchable();
        morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                moreBtn.setBackgroundResource(R.drawable.circle_detail_more);
            }
        });
        morePopup.update();
        int[] location = new int[2];
        moreBtn.getLocationOnScreen(location);
        Drawable drawable = getResources().getDrawable(R.drawable.pop_more_report_normal);
        int drawableWidth = drawable.getMinimumWidth();
        int drawableHeight = drawable.getMinimumHeight();
        // Centres the popup vertically on the button and shifts it left by one entry width per
        // entry. For example, with 4 entries 60px wide and the button at x=600, the popup starts
        // at x=360; with a popup 80px tall and a button 40px tall, y moves up by 10.
        int offsetHeight = drawableHeight - moreBtn.getHeight();
        morePopup.showAtLocation(moreBtn, Gravity.NO_GRAVITY, location[0] - menuCount * drawableWidth, location[1] - offsetHeight/2);
    }

    /**
     * Full-screen bottom-sheet variant of the reply menu, opened from each reply's "more" button.
     */
    private void showBottomMorePopup(final ImageView moreBtn, final String id) {
        if(morePopup == null) {
            morePopupView = View.inflate(this, R.layout.pop_bottom_more, null);
            morePopupView.setFocusable(true);
            morePopupView.setFocusableInTouchMode(true);
            morePopup = new PopupWindow(morePopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            initPopupWindow(morePopup);
        }

        // Tapping the empty area or the cancel button dismisses it; onDismiss then restores the
        // button icon.
        morePopupView.findViewById(R.id.empty_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopup.dismiss();
            }
        });
        Button mBtn_cancle = (Button) morePopupView.findViewById(R.id.mBtn_cancel);
        mBtn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopup.dismiss();
            }
        });

        if(canTop) {
            morePopupView.findViewById(R.id.pop_top).setVisibility(View.VISIBLE);
            morePopupView.findViewById(R.id.pop_top).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operateType = "2";
                    operateIdType = "2";
                    submitManage(id);
                }
            });
        } else {
            morePopupView.findViewById(R.id.pop_top).setVisibility(View.GONE);
        }

        if(canDelete){
            morePopupView.findViewById(R.id.pop_delete).setVisibility(View.VISIBLE);
            morePopupView.findViewById(R.id.pop_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operateType = "3";
                    operateIdType = "2";
                    submitManage(id);
                }
            });
        } else {
            morePopupView.findViewById(R.id.pop_delete).setVisibility(View.GONE);
        }

        // Reply-to-reply goes to ReplyActivity with request 21. A result code of 10 then appends
        // the text locally in onActivityResult.
        morePopupView.findViewById(R.id.pop_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                    Intent intent = new Intent(WallpaperDetailActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 20);
                    Toast.makeText(WallpaperDetailActivity.this,getString(R.string.login_reply),Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(WallpaperDetailActivity.this, ReplyActivity.class);
                    intent.putExtra("id",id);

                    if (inHotList) {
                        intent.putExtra("userid", hotAdapter.getItem(selectedPosition).userid);
                        intent.putExtra("screenname", hotAdapter.getItem(selectedPosition).screenname);
                    } else {
                        intent.putExtra("userid", discussAdapter.getItem(selectedPosition).userid);
                        intent.putExtra("screenname", discussAdapter.getItem(selectedPosition).screenname);
                    }
                    startActivityForResult(intent, 21);
                }
            }
        });

        morePopupView.findViewById(R.id.pop_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(WallpaperDetailActivity.this);
                builder.setMessage(getResources().getString(R.string.sure_report)).setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.bookrack_sure), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                submitFeedback(id, "4");
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancle),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        morePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        morePopup.setFocusable(true);
        morePopup.setOutsideTouchable(false);
        morePopup.isOutsideTouchable();
        morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                moreBtn.setBackgroundResource(R.drawable.circle_detail_more);
            }
        });
        morePopup.update();
        // Shown at 0,0 because the popup fills the whole window.
        morePopup.showAtLocation(moreBtn, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode 20 covers every login launch and reloads role functions whatever the result.
        // Result code 10 is handled for any request code.
        super.onActivityResult(requestCode, resultCode, data);
        // back from login
        if(requestCode == 20){
            requestRoleFunctions();
        }

        // a reply to a reply was published
        if(resultCode == 10){
            if(data != null && data.getStringExtra("content") != null){
                if(morePopup != null &&morePopup.isShowing()){
                    morePopup.dismiss();
                }
                // The new text is appended to the selected reply's nested list, which is created
                // when absent, and the list is refreshed without a server round trip.
                if (inHotList) {
                    if (hotAdapter.getItem(selectedPosition).replyList == null) {
                        hotAdapter.getItem(selectedPosition).replyList = new ArrayList<ReplyBean>();
                    }
                    hotAdapter.getItem(selectedPosition).replyList.add(new ReplyBean(data.getStringExtra("content"), AppConfig.userInfo.screenname));
                    hotAdapter.notifyDataSetChanged();
                } else {
                    if (discussAdapter.getItem(selectedPosition).replyList == null) {
                        discussAdapter.getItem(selectedPosition).replyList = new ArrayList<ReplyBean>();
                    }
                    discussAdapter.getItem(selectedPosition).replyList.add(new ReplyBean(data.getStringExtra("content"), AppConfig.userInfo.screenname));
                    discussAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Runs only for a signed-in user with network access; the answer arrives under flag 30.
     */
    private void requestRoleFunctions(){
        if(!TextUtils.isEmpty(AppConfig.userInfo.uid) && CommonUtils.isNetworkAvailable(this)){
            requestParams.clear();
            requestParams.put("userid",AppConfig.userInfo.uid);
            startRequest(AppConfig.BASE_URL + AppConfig.ROLE_FUNCTION_PATH, true, 30);
        }
    }

    /**
     * Binds one reply row: avatar opening the profile, name, time, content, floor number, a nested
     * list of sub-replies and the "more" menu.
     */
    class DiscussAdapter extends BaseListAdapter<DiscussReplyBean>{
        @Override
        public int getContentView() {
            return R.layout.listview_circledetail_item;
        }

        @Override
        public void initView(final View view, final int position, final ViewGroup parent) {
            final DiscussReplyBean reply = getItem(position);
            TextView itemName = (TextView) getView(view, R.id.item_name);
            TextView itemTime = (TextView) getView(view, R.id.item_time);
            TextView itemContent = (TextView) getView(view, R.id.item_content);
            TextView itemPosition = (TextView) getView(view, R.id.item_position);
            ImageView itemIcon = (ImageView) getView(view, R.id.item_icon);
            final ImageView more = (ImageView) getView(view, R.id.more);
            ListView listView = (ListView) getView(view, R.id.mlistview);
            View line = getView(view, R.id.line);

            itemIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(parent.getContext(), TalentDetailActivity.class);
                    intent.putExtra("headurl", reply.profileimageurl);
                    intent.putExtra("username", reply.screenname);
                    intent.putExtra("level", reply.userlevel);
                    intent.putExtra("userid", reply.userid);
                    startActivity(intent);
                }
            });

            // A new ReplyAdapter is created on every bind, and the nested list is shown only when
            // sub-replies exist.
            if (reply.replyList != null && reply.replyList.size() > 0) {
                line.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                ReplyAdapter adapter = new ReplyAdapter();
                listView.setAdapter(adapter);
                adapter.setList(reply.replyList);
            } else {
                line.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }

            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // A second tap while the menu is open only closes it. Otherwise the row's
                        // adapter position and its toptype are stored, so later menu actions index
                        // the right adapter.
                        if (morePopup != null && morePopup.isShowing()) {
                            morePopup.dismiss();
                            more.setBackgroundResource(R.drawable.circle_detail_more);
                        } else {
                            selectedPosition = position;
                            if (reply.toptype != null && reply.toptype.equals("2")) {
                                inHotList = true;
                            } else {
                                inHotList = false;
                            }
                            showBottomMorePopup(more, reply.id);
                            more.setBackgroundResource(R.drawable.circle_detail_more_unfold);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            itemName.setText(reply.screenname);
            itemTime.setText(CommonUtils.formatTime(reply.createtime));
            itemContent.setText(reply.content);
            // The floor number comes from the reply's own position field, not from the row index.
            itemPosition.setText(String.format(getString(R.string.discuss_content_num), reply.position));
            imageLoader.displayImage(reply.profileimageurl, itemIcon, headOptions, null);
        }
    }

    /**
     * Renders one sub-reply as "name: content" with the name and colon in colour.
     */
    class ReplyAdapter extends BaseListAdapter<ReplyBean>{
        @Override
        public int getContentView() {
            return R.layout.replylist_item;
        }

        @Override
        public void initView(View view, int position, ViewGroup root) {
            ReplyBean replyBean = getItem(position);
            TextView text = (TextView) getView(view, R.id.text);

            String rawString = replyBean.screenname + ": " + replyBean.content;
            SpannableStringBuilder style = new SpannableStringBuilder(rawString);
            // The span covers the name plus the colon: for "Ann: hi" it is 1 + 3 = 4, coloring
            // "Ann:".
            int spanLength = 1 + replyBean.screenname.length();
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#2a72a4")), 0, spanLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            text.setText(style);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate so the activity stops receiving events after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Since the header is position 0, reply n sits at position n. With 20 replies, the last
        // row visible at position 20 equals the count of 20, so page 2 loads when scrolling stops.
        if( scrollState == SCROLL_STATE_IDLE
                && firstVisibleIndex == discussAdapter.getCount()
                && !noMoreData){
            pageNo++;
            if(discussBean != null) {
                loadReplies(discussBean.id);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
        // first + visible - 1 is the last visible position; for example, rows 12 to 20 visible
        // give 12 + 9 - 1 = 20.
        firstVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    public void returnToMain(){
      // Opens the tab screen only when it is not already alive, so leaving does not stack a second
      // copy.
      if (!ActivityStackUtils.isActivityAlive(TabSelectActivity.class)) {
          startActivity(new Intent(WallpaperDetailActivity.this, TabSelectActivity.class));
      }
    }

    @Override
    public void finish() {
        // Every finish path, including back and the toolbar button, passes through here, so a
        // launch flagged from_push returns to the main tabs.
        if(from_push){

            returnToMain();
        }
        super.finish();
    }
}
