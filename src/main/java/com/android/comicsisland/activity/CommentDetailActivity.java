/*
 * Shows one discussion post with its paged replies: the post fills a header row above the ListView
 * and the replies fill ReplyAdapter. Startup sends the detail request (code 12). Its response
 * replaces discussBean, then requests the first reply page (code 20) and fills the header. Each
 * request carries an integer code, and handleResponse routes each result back to a handler by that
 * code, including report (19), role (30) and manage (31) results. The scroll listener, the reply
 * handler and the EventBus handler for "5" share the paging state (pageNo, clearList, reachedEnd);
 * the "5" handler resets to page 1 and replaces the list. Moderator flags come from the role
 * request, which is sent only on return from a login screen launched with request code 20.
 */
package com.android.comicsisland.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.DiscussReplyBean;
import com.android.comicsisland.bean.PicUrlBean;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.AppConfig;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论详情
 */
@NBSInstrumented
public class CommentDetailActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Replaced by the server's copy when the detail response arrives; paging, manage, reply and
     * picture actions all read it.
     */
    private DiscussBookListBean discussBean;//帖子
    private DisplayImageOptions imageOptions; //网络图片参数
    private DisplayImageOptions avatarOptions;

    /**
     * ListView position of the last visible row, set by onScroll; position 0 is the post header,
     * so replies count from 1.
     */
    private int lastVisibleIndex = 0;
    /**
     * Not changed anywhere in this class; it is only passed on to the large-picture screen.
     */
    private boolean liked = false;
    private PopupWindow popupWindow;//PopupWindow弹框

    private LinearLayout commentNumberLayout;
    private LinearLayout commentNumberLayout2;

    /**
     * 1-based page of the last reply request; it rises by one per load-more and resets to 1 on a
     * "5" event.
     */
    private int pageNo = 1;//评论页数
    /**
     * When true, the next non-empty reply page replaces the rows instead of being appended; it is
     * cleared once that happens.
     */
    private boolean clearList = false;
    /**
     * Set when a reply page comes back empty or with fewer than 20 items; it blocks load-more
     * until a "5" event resets it.
     */
    private boolean reachedEnd = false;

    private ReplyAdapter replyAdapter;

    private TextView contentText;//帖子正文
    private TextView timeText;//帖子发表时间
    private TextView replyCountText;//评论条数
    private TextView nameText;//帖子作者名字
    private TextView titleText;//帖子标题
    private TextView titleView;
    /**
     * Parsed from the post's replycount and raised by one per "5" event, so the header count
     * updates without a refetch.
     */
    private int replyCount;

    private LinearLayout imagesLayout;//帖子带图时显示图片容器(添加单张图片到容器)
    private View headerView;//list第一个item

    private ListView replyList;
    private ImageView avatarIcon;
    private ImageView levelIcon;
    private TextView rightButton;
    private ImageView replyIcon;
    private Context context;
    /**
     * Moderator rights taken from the role response; this class only ever sets them to true, never
     * back to false.
     */
    private boolean canSuper = false;
    private boolean canTop = false;
    private boolean canDelete = false;
    /**
     * Community from the launching intent, or empty when the extra is absent; it is matched
     * against role entries whose communityid is not "0".
     */
    private String communityId = "";
    private String operateType = "";  // 1 设精 2 置顶 3 删除
    private LinearLayout bottomLayout;

    private View spareView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_gemedetail);
        // Post pictures are stretched exactly and decoded as RGB_565, two bytes per pixel; avatars
        // use default options built from the log icon drawable.
        imageOptions = new ImageOptionsBuilder().buildOptions(R.color.C2, true, ImageScaleType.EXACTLY_STRETCHED,
                Bitmap.Config.RGB_565);
        avatarOptions = new ImageOptionsBuilder().buildDefaultOptions(R.drawable.log_icon_normal);

        Intent intent = getIntent();
        // Until the detail response replaces it, click handlers that open other screens read this
        // bean from the intent; the request below uses the separate "id" extra.
        this.discussBean = (DiscussBookListBean) intent.getSerializableExtra("DiscussBookListBean");
        communityId = intent.getStringExtra("communityid") == null ? "" : intent.getStringExtra("communityid");
        // Views must exist before loadDetail, because the response handlers write into them.
        initViews();

        String id = intent.getStringExtra("id");
        loadDetail(id);
        context = this;
        // Registering lets onEventMainThread receive posted strings; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * 请求详情
     */
    private void loadDetail(String id) {
        if (CommonUtils.isNetworkConnected(this)) {
            // requestParams is shared by every GET-style request, so it is cleared first to drop
            // keys left by an earlier request.
            requestParams.clear();
            requestParams.put("id", id);
            requestParams.put("userid", AppConfig.userInfo.uid);
            // 12 is the code that handleResponse switches on to reach handleDetailResult.
            sendRequest(AppConfig.serverUrl + AppConfig.discussDetailUrl, true, 12);
        }
    }

    /**
     * 刷新帖子内容
     */
    private void refreshDetail() {
        if (discussBean != null) {
            // Runs only when the server returned a bean; the reply request is sent before the
            // header is filled, and its result comes back through handleResponse.
            loadReplies(discussBean.id);
            showDiscuss(discussBean);
        }

    }

    public void initViews() {
        // The post is drawn as a list header, so it scrolls together with the replies.
        headerView = View.inflate(this, R.layout.gamecenter_listview_item, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerView.findViewById(R.id.boot_view).setVisibility(View.VISIBLE);
        levelIcon = (ImageView) headerView.findViewById(R.id.image_level);
        timeText = (TextView) headerView.findViewById(R.id.item_time);
        titleText = (TextView) headerView.findViewById(R.id.item_title);
        contentText = (TextView) headerView.findViewById(R.id.item_content);
        replyIcon = (ImageView) headerView.findViewById(R.id.discuss2);
        replyCountText = (TextView) headerView.findViewById(R.id.discuss_count);
        imagesLayout = (LinearLayout) headerView.findViewById(R.id.imagesLayout);
        avatarIcon = (ImageView) headerView.findViewById(R.id.item_icon);
        nameText = (TextView) headerView.findViewById(R.id.item_name);
        // Of the two count layouts in the header, only the second is shown and clickable; its
        // click opens the reply screen or the login screen.
        commentNumberLayout = (LinearLayout) headerView.findViewById(R.id.comment_number_layout);
        commentNumberLayout2 = (LinearLayout) headerView.findViewById(R.id.comment_number_layout2);
        commentNumberLayout2.setOnClickListener(this);
        commentNumberLayout2.setVisibility(View.VISIBLE);
        commentNumberLayout.setVisibility(View.GONE);
        rightButton = (TextView) findViewById(R.id.btnRight_tv);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        //标题
        titleText.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.title);


        replyList = (ListView) findViewById(R.id.listView);
        // Passing false makes the header non-selectable; it still takes ListView position 0, which
        // shifts every reply position up by one.
        replyList.addHeaderView(headerView,null,false);

        replyAdapter = new ReplyAdapter();
        replyList.setAdapter(replyAdapter);
        replyList.setOnScrollListener(this);
        replyList.setDividerHeight(0);

        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        // The bottom bar stays hidden; replying is reached through the header count layout or the
        // right title button.
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * 请求回复List
     */
    private void loadReplies(String discussId) {
        if (CommonUtils.isNetworkConnected(this)) {
            requestParams.clear();
            requestParams.put("discussid", discussId);
            // Page size is fixed at 20; handleRepliesResult and the scroll check use the same 20
            // to detect the last page.
            requestParams.put("pageno", "" + pageNo);
            requestParams.put("pagesize", "20");
            // Code 20 routes the result to handleRepliesResult.
            sendRequest(AppConfig.serverUrl + AppConfig.replyListUrl, true, 20);
        }
    }

    /**
     * 举报帖子
     */
    private void reportComment(String discussId) {
        if (CommonUtils.isNetworkConnected(this)) {
            JSONObject reportJson = new JSONObject();
            try {
                // feedtype "3" together with the post id forms the report body.
                reportJson.put("feedtype", "3");
                reportJson.put("feedbackdiscussid", discussId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = AppConfig.serverUrl + AppConfig.feedbackUrl;
            // Code 19 routes the result to handleReplyResult, which dismisses the popup and shows
            // the success toast.
            sendJsonRequest(url, reportJson, true, 19);
        }
    }

    /**
     * 点赞帖子
     */
    private void praiseDiscuss(String userId, DiscussBookListBean bean) {
        if (CommonUtils.isNetworkConnected(this)) {
            JSONObject praiseJson = new JSONObject();
            try {
                praiseJson.put("userid", userId);
                praiseJson.put("discussid", bean.id);
                praiseJson.put("discusstype", "1");
                // praisetype sends the bean's current ispraised value; this class does not change
                // ispraised afterwards.
                praiseJson.put("praisetype", bean.ispraised);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = AppConfig.serverUrl + AppConfig.praiseUrl;
            // handleResponse has no case for code 18, so this result gets only the base class's
            // handling.
            sendJsonRequest(url, praiseJson, true, 18);
        }
    }


    /**
     * EventBus delivers posted strings here on the main thread; only "5" is acted on, and it is
     * counted as one more reply.
     */
    public void onEventMainThread(String msg) {
        if ("5".equals(msg)){
            // Resetting paging and setting clearList makes the reload fetch page 1 and replace the
            // current rows instead of appending to them.
            reachedEnd = false;
            pageNo = 1;
            clearList = true;
            replyCount++;
            // The counter was just raised, so from any non-negative start this branch picks the
            // red icon and the highlight colour.
            if (replyCount > 0) {
                replyCountText.setTextColor(getResources().getColor(R.color.new_text_color5));
                replyIcon.setBackgroundResource(R.drawable.comment_number_red);
            } else {
                replyCountText.setTextColor(getResources().getColor(R.color.scoredesc));
                replyIcon.setBackgroundResource(R.drawable.comment_number);
            }
            replyCountText.setText(replyCount + "");
            // discussBean must already be set here, so this path needs the detail response to have
            // arrived.
            loadReplies(discussBean.id);
        }
    }

    @Override
    protected void handleResponse(String result, int what) {
        // The base class sees every response first; the switch then routes by the code that each
        // request was sent with.
        super.handleResponse(result, what);
        switch (what) {
            //请求帖子详情
            case 12:
                handleDetailResult(result);
                break;
            //举报
            case 19:
                handleReplyResult(result);
                break;
            //请求回复列表
            case 20:
                handleRepliesResult(result);
                break;
            case 30:
                handleRoleResult(result);
                break;
            case 31:
                handleManageResult(result);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the code 31 response to submitManage. operateType, set by the button click before
     * the request, picks the toast text; any value other than "1" to "3" leaves the text empty.
     */
    private void handleManageResult(String result) {
        try {
            if (result != null) {
                String code = JsonUtils.getString(result, "code");
                if (code.equals("200")) {
                    String manageString = "";
                    if(operateType.equals("1")) {
                        manageString = getString(R.string.disscuss_manage_success1);
                    } else if(operateType.equals("2")) {
                        manageString = getString(R.string.disscuss_manage_success2);
                    } else if(operateType.equals("3")) {
                        manageString = getString(R.string.disscuss_manage_success3);
                    }

                    ToastUtils.show(context,manageString);
                    // The popup is dismissed only on code 200; other codes show nothing.
                    if(popupWindow != null) popupWindow.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the code 30 response. Each role entry grants one right by functiontype: "1" sets
     * canSuper, "2" canTop, "3" canDelete, and other values change nothing.
     */
    private void handleRoleResult(String result) {
        try {
            if (result != null) {
                String code = JsonUtils.getString(result, "code");
                if (code.equals("200")) {
                    String info = JsonUtils.getString(result, "info");
                    List<RoleFunctionBean> roleBeans = JsonUtils.parseList(info, new TypeToken<ArrayList<RoleFunctionBean>>() {
                    }.getType());
                    if (roleBeans != null && roleBeans.size() > 0) {
                        for (int i = 0; i < roleBeans.size(); i++) {
                            // An entry with communityid "0" is matched on the post's
                            // communitysectionid; any other entry must match the intent's
                            // communityId. Example: {communityid "0", section "7", functiontype
                            // "2"} sets canTop only for a post in section 7.
                            if ("0".equals(roleBeans.get(i).communityid)) {
                                if (TextUtils.equals(discussBean.communitysectionid,roleBeans.get(i).communitysectionid)) {
                                    switch (roleBeans.get(i).functiontype){
                                        case "1":
                                            canSuper = true;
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
                                if (TextUtils.equals(communityId,roleBeans.get(i).communityid)) {
                                    switch (roleBeans.get(i).functiontype){
                                        case "1":
                                            canSuper = true;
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
     * 处理获取单条讨论返回结果
     */
    private void handleDetailResult(String result) {
        if (result != null) {
            try {
                String code = JsonUtils.getString(result, "code");
                if (code.equals("200")) {
                    //获取帖子详情
                    String info = JsonUtils.getString(result, "info");
                    // The server copy replaces the intent bean, so later clicks and paging read
                    // the fresh data.
                    discussBean = JsonUtils.parseObject(info,DiscussBookListBean.class);
                    //刷新数据
                    refreshDetail();
                } else {
                    // Non-200 codes show the server's code_msg text.
                    ToastUtils.showMessage(context, JsonUtils.getString(result, "code_msg"));
                }
            } catch (Exception e) {
                // Catches parse failures and anything thrown from refreshDetail alike; the page
                // then keeps whatever it already showed.
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理获取回复列表返回结果
     */
    private void handleRepliesResult(String result) {
        if (result != null) {
            try {
                String code = JsonUtils.getString(result, "code");
                if (code.equals("200")) {
                    //数据
                    String info = JsonUtils.getString(result, "info");
                    // Two characters or fewer counts as no rows; for example, "[]" has length 2.
                    // This marks the end, and because clearList is not consumed, the old rows stay
                    // on screen.
                    if (info.length() <= 2) {
                        reachedEnd = true;
                    } else {
                        // The clear happens only once a non-empty page is in hand, so a reload
                        // never blanks the list before new rows arrive.
                        if (clearList) {
                            replyAdapter.cleanList();
                            clearList = false;
                        }
                        List<DiscussReplyBean> replys = JsonUtils.parseList(info,new TypeToken<ArrayList<DiscussReplyBean>>() {}.getType());
                        // A short page means nothing more follows: for example, 13 items on page 2
                        // sets reachedEnd, and 33 rows show in all.
                        if (replys == null || replys.size() == 0 || replys.size() < 20) {
                            reachedEnd = true;
                        }
                        replyAdapter.addList(replys);
                    }
                } else {
                    ToastUtils.showMessage(context, JsonUtils.getString(result, "code_msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理举报返回结果
     */
    private void handleReplyResult(String result) {
        // Handles the code 19 report response.
        if (result != null) {
            try {
                String code = JsonUtils.getString(result, "code");
                if (code.equals("200")) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    ToastUtils.showMessage(context, getString(R.string.reply_success));
                } else {
                    ToastUtils.showMessage(context, JsonUtils.getString(result, "code_msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the header from a post bean; a null bean leaves the header untouched.
     */
    public void showDiscuss(final DiscussBookListBean discuss) {
        //帖子内容
        if (discuss != null) {
            //显示漫画墙图片
            if (!(discuss.picurls == null || discuss.picurls.isEmpty())) {
                // Pictures are drawn only when the list has entries; otherwise the container is
                // left as it was.
                showPictures(discuss.picurls);
            }
            timeText.setText(CommonUtils.formatTime(discuss.createtime));
            setLevelIcon(discuss.userlevel,levelIcon);
            if (TextUtils.isEmpty(discuss.title)) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setText(discuss.title);
            }
            if (TextUtils.isEmpty(discuss.content)) {
                contentText.setVisibility(View.GONE);
            } else {
                contentText.setText(discuss.content);
            }
            contentText.setText(discuss.content);
            imageLoader.displayImage(discuss.profileimageurl, avatarIcon, avatarOptions, null);
            // The screen title is fixed text, whatever the post's own title is.
            titleView.setText("评论详情");
            nameText.setText(discuss.screenname);
            // replycount is trimmed and parsed; a non-numeric value throws NumberFormatException,
            // which reaches handleDetailResult's catch and skips the lines below.
            replyCount = Integer.parseInt(discuss.replycount.toString().trim());
            if (replyCount > 0) {
                replyCountText.setTextColor(getResources().getColor(R.color.new_text_color5));
                replyIcon.setBackgroundResource(R.drawable.comment_number_red);
            } else {
                replyCountText.setTextColor(getResources().getColor(R.color.scoredesc));
                replyIcon.setBackgroundResource(R.drawable.comment_number);
            }
            replyCountText.setText(discuss.replycount);
        }
    }

    /**
     * 回复列表适配器
     */
    class ReplyAdapter extends BaseListAdapter<DiscussReplyBean> {

        @Override
        public int getContentView() {
            // Layout inflated for each reply row.
            return R.layout.listview_gamedetail_discuss_item;
        }

        @Override
        public void initView(View convertView, int position, ViewGroup parent) {
            DiscussReplyBean reply = getItem(position);
            TextView nameText = (TextView) getView(convertView, R.id.item_name);
            TextView timeText = (TextView) getView(convertView, R.id.item_time);
            TextView contentText = (TextView) getView(convertView, R.id.item_content);
            TextView positionText = (TextView) getView(convertView, R.id.item_position);

            // levelView gets the avatar from item_icon, and nameIcon gets the level badge from
            // item_level.
            ImageView levelView = (ImageView) getView(convertView, R.id.item_icon);
            ImageView nameIcon = (ImageView) getView(convertView, R.id.item_level);
            nameText.setText(reply.screenname);
            timeText.setText(CommonUtils.formatTime(reply.createtime));
            contentText.setText(reply.content);
            // An empty level falls back to level1; a non-empty value outside "1" to "9" leaves the
            // image unchanged, since setLevelIcon then does nothing.
            if(TextUtils.isEmpty(reply.userlevel)) {
                nameIcon.setImageResource(R.drawable.level1);
            } else {
                setLevelIcon(reply.userlevel,nameIcon);
            }

            // The discuss_content_num format string receives the reply's position value.
            positionText.setText(String.format(getString(R.string.discuss_content_num), reply.position));
            imageLoader.displayImage(reply.profileimageurl, levelView, avatarOptions, null);
        }
    }

    /**
     * 显示帖子图片
     */
    private void showPictures(List<PicUrlBean> pictureurls) {
        // Returns early on null or empty, which leaves the container's visibility as it was.
        if (pictureurls == null || pictureurls.isEmpty()) {
            return;
        }
        // Removing old children first lets repeated refreshes redraw the pictures without
        // duplicates.
        imagesLayout.setVisibility(View.VISIBLE);
        //删除图片容器所有view
        imagesLayout.removeAllViews();
        //多图显示
        for (int i = 0; i < pictureurls.size(); i++) {
            // The final locals are captured by the click listener, so each image opens its own URL
            // and size.
            final String bigPicture = pictureurls.get(i).bigpicture;
            final String width = pictureurls.get(i).width;
            final String height = pictureurls.get(i).height;
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each image gets a 10dp bottom margin, converted to pixels for the screen density.
            lp.setMargins(0,0,0, DensityUtils.dip2px(context,10));
            imageView.setLayoutParams(lp);
            imageLoader.displayImage(bigPicture, imageView, imageOptions, null);
            //容器添加图片
            imagesLayout.addView(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The enter and exit calls bracket the click for the instrumentation library.
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    openLargePicture(bigPicture, width, height);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    /**
     * 打开全屏显示图片
     */
    private void openLargePicture(String pictureUrl, String width, String height) {
        // Opens nothing unless the current bean still has a non-empty picture list.
        if (discussBean == null || discussBean.picurls == null || discussBean.picurls.isEmpty()) {
            return;
        }

        // The full bean goes along with the tapped picture's URL, width and height, plus the like
        // flag and "from" set to 1.
        Intent intent = new Intent(this, LargeWallpaperActivity.class);
        intent.putExtra("DiscussBookListBean", discussBean);
        intent.putExtra("url", pictureUrl);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("like",liked);
        intent.putExtra("from", 1);
        startActivity(intent);
    }

    /**
     * 根据等级不同显示图标
     */
    private void setLevelIcon(String level,ImageView imageView) {
        // Comparing from the constant side makes a null level fall through every branch; any
        // unmatched value leaves the image as it was.
        if ("1".equals(level)) {
            imageView.setImageResource(R.drawable.level1);
        } else if ("2".equals(level)) {
            imageView.setImageResource(R.drawable.level2);
        } else if ("3".equals(level)) {
            imageView.setImageResource(R.drawable.level3);
        } else if ("4".equals(level)) {
            imageView.setImageResource(R.drawable.level4);
        } else if ("5".equals(level)) {
            imageView.setImageResource(R.drawable.level5);
        } else if ("6".equals(level)) {
            imageView.setImageResource(R.drawable.level6);
        } else if ("7".equals(level)) {
            imageView.setImageResource(R.drawable.level7);
        } else if ("8".equals(level)) {
            imageView.setImageResource(R.drawable.level8);
        } else if ("9".equals(level)) {
            imageView.setImageResource(R.drawable.level9);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In this class, request code 20 is used only by the login launches in onClick; roles are
        // reloaded on return whatever the result code.
        if (requestCode == 20) {//登录界面返回
            loadRoleFunctions();
        }
    }

    /**
     * 获取超级版主权限
     */
    private void loadRoleFunctions() {
        // Skipped when no user id is set or no network is available; code 30 routes the result to
        // handleRoleResult.
        if (!TextUtils.isEmpty(AppConfig.userInfo.uid) && CommonUtils.isNetworkConnected(this)) {
            requestParams.clear();
            requestParams.put("userid", AppConfig.userInfo.uid);
            sendRequest(AppConfig.serverUrl + AppConfig.roleFunctionUrl, true, 30);
        }
    }

    /**
     * 页面统计
     */
    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics library can time the page.
        MobclickAgent.onResume(this);
    }

    /**
     * 页面统计
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the bus stops delivering to a destroyed page.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page and is consumed. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Closing here consumes the key, so the default back handling does not also run.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        // Every branch runs between the instrumentation enter and exit calls.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // 点赞帖子
            case R.id.btnLike:
                // Without a user id, the login screen opens with code 20, and its return triggers
                // the role load.
                if (!TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                    if (discussBean != null) {
                        praiseDiscuss(AppConfig.userInfo.uid, discussBean);
                    }
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class), 20);
                }
                break;
            case R.id.btnRight_tv:
                // Like the count layout, but this path also shows a login prompt toast; with a
                // user id it opens ReplyActivity for the current bean.
                if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 20);
                    Toast.makeText(this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, ReplyActivity.class);
                    intent.putExtra("DiscussBookListBean", discussBean);
                    startActivity(intent);
                }
                break;
            case R.id.comment_number_layout2://评论点击，未登录时打开登录页
                if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 20);
                } else {
                    Intent intent = new Intent(this, ReplyActivity.class);
                    intent.putExtra("DiscussBookListBean", discussBean);
                    startActivity(intent);
                }
                break;
            case R.id.btnReport://举报
                if (discussBean != null) {
                    reportComment(discussBean.id);
                }
                break;
            case R.id.btnDelete:
                // operateType must be set before submitManage, because handleManageResult reads it
                // later to choose the toast text.
                operateType = "3";
                submitManage();
                break;
            case R.id.btnSuper:
                operateType = "1";
                submitManage();
                break;
            case R.id.btnTop:
                operateType = "2";
                submitManage();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Diss管理
     */
    private void submitManage() {
        //参数
        if (CommonUtils.isNetworkConnected(this)) {
            // discussBean.id is read without a null check, so a manage action needs the detail to
            // have loaded.
            JSONObject json = new JSONObject();
            try {
                json.put("id", discussBean.id);
                json.put("idtype", "1");
                json.put("operatetype", operateType);
                json.put("userid", AppConfig.userInfo.uid);
                // idtype "1" and operatevalue "1" are the same for every operation; only
                // operatetype varies.
                json.put("operatevalue", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = AppConfig.serverUrl + AppConfig.discussManageUrl;
            // The JSON is sent as a string body; code 31 routes the result to handleManageResult.
            sendStringRequest(url, NBSJSONObjectInstrumentation.toString(json), true, 31);
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // The adapter's count excludes the header, while lastVisibleIndex includes it at
            // position 0. The two are equal exactly when the last reply is visible: 20 replies sit
            // at positions 1 to 20.
            int itemsLastIndex = replyAdapter.getCount();
            int lastIndex = itemsLastIndex;
            // A next page is requested only when the scroll stops with the last reply visible, and
            // only while an earlier response has not marked the list as ended, the page last asked
            // for has arrived, and a request can be sent. pageNo rises before the request, so the
            // request asks for the page after the one last shown.
            if (lastVisibleIndex == lastIndex && !reachedEnd && lastIndex >= pageNo * 20
                    && CommonUtils.isNetworkConnected(this)) {
                // Example: page 1 gave 20 rows, so 20 >= 1*20 and pageNo becomes 2. Until page 2
                // arrives, the count stays 20, below 40, so another idle stop sends no duplicate
                // request.
                pageNo++;
                //加载更多回复
                loadReplies(discussBean.id);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position of the last row on screen, header included; for example, firstVisibleItem 5
        // with 8 visible rows gives 12.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }
}
