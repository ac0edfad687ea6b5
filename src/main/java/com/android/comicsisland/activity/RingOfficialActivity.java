/*
 * Shows a pull-to-refresh list of posts for board type "7", fetched from the server 20 at a time
 * and drawn by the inner BookAdapter. onCreate builds the views and adapter, then loadData posts
 * the request with action id 27, and onRequestSuccess or onRequestFailed handle the reply. The
 * shared fields refreshMode and pageNo decide which page is asked for and which spinner is closed.
 * A page shorter than 20 rows marks the end: the footer view is shown and refreshView.finish is
 * set. An EventBus string "4" reloads the list from page 1, and leaving the screen posts "103".
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.view.CircleImageView;
import com.android.comicsisland.widget.PullToRefreshView;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: RingOfficialActivity.java<br>
 * Description: 官方吧<br>
 */
@NBSInstrumented
public class RingOfficialActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    /**
     * The adapter is built on bannerList itself, so adapter.clearItems, addItems and reloadList's
     * bannerList.clear all change the same list.
     */
    private BookAdapter adapter;
    private ListView listView;
    private View footerView;
    private DisplayImageOptions coverOptions, avatarOptions;
    /**
     * Row index to drop when result 22 reports a deletion; -1 means no row is pending.
     */
    private int deletePosition = -1;
    private PullToRefreshView refreshView;
    /**
     * Tracks whether footerView is attached to listView, so it is not added or removed twice.
     */
    private boolean footerAdded = false;
    /**
     * Chooses which spinner to close when a reply arrives. Only onHeaderRefresh and
     * onFooterRefresh set it, so later loads such as reloadList are handled under the last pull's
     * mode.
     */
    private int refreshMode = 1; // 1:普通 2:下拉刷新 3:上拉刷新
    /**
     * 1-based page number sent as "pageno"; header pulls and reloads reset it to 1, footer pulls
     * add 1.
     */
    private int pageNo = 1;
    private TextView titleView;
    private Button backButton = null;
    private List<BookShopBannerBean> bannerList = new ArrayList<BookShopBannerBean>();
    public DatabaseHelper dataManager;
    /**
     * Sent as the "type" field of every list request.
     */
    private String typeId = "7";//官方吧

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_discuss);
        dataManager = DatabaseHelper.getInstance(getApplicationContext());
        dataManager.open();
        // Cover images and avatars get separate options; avatars show the same placeholder while
        // loading and on failure.
        coverOptions = new ImageOptionsBuilder().build(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY,
            Bitmap.Config.RGB_565);
        avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.log_icon_normal)
            .showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Registered before the first load so events can arrive at any time; it is unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        initViews();
        // initViews must run first, because the adapter is attached to the listView it finds.
        adapter = new BookAdapter(bannerList);
        listView.setAdapter(adapter);
        loadData();
    }

    @Override
    protected void onRequestFailed(Throwable error, String content, int ajaxid, String errorNo) {
        super.onRequestFailed(error, content, ajaxid, errorNo);
        // 27 is the action id loadData uses. On failure the view is marked finished, the same
        // state set when the last page arrives, and whichever spinner refreshMode names is closed.
        if (ajaxid == 27) {
            refreshView.finish = true;
            if (refreshMode == 2) {
                refreshView.onHeaderRefreshComplete();
            } else if (refreshMode == 3) {
                refreshView.onFooterRefreshComplete();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so the screen's session is opened and closed.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @SuppressLint("InflateParams")
    public void initViews() {
        titleView = (TextView)findViewById(R.id.title);
        titleView.setText(getString(R.string.ring_title_official));
        titleView.setCompoundDrawables(null, null, null, null);
        backButton = (Button)findViewById(R.id.back);
        backButton.setOnClickListener(this);
        listView = (ListView)findViewById(R.id.listview);
        // The footer is inflated without a parent, added once as a non-selectable row and kept
        // hidden, so footerAdded starts as true.
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss, null);
        listView.addFooterView(footerView, null, false);
        footerView.setVisibility(View.GONE);
        footerAdded = true;
        refreshView = (PullToRefreshView)findViewById(R.id.pull_refresh_view);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        refreshView.setLastUpdated(new Date().toLocaleString());
    }

    /**
     * EventBus delivers String events here on the main thread; only "4" is acted on and it reloads
     * from the first page.
     */
    public void onEventMainThread(String event) {
        if ("4".equals(event)) {
            reloadList();
        }
    }
    
    /**
     * Clearing the shared list and notifying first removes the old rows at once, before page 1
     * comes back.
     */
    private void reloadList(){
        bannerList.clear();
        adapter.notifyDataSetChanged();
        pageNo = 1;
        loadData();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            // Closes the screen and posts "103", the same as the back key in onKeyDown.
            case R.id.back:// 返回
                finish();
                EventBus.getDefault().post("103");
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /** 请求官方吧帖子列表 */
    private void loadData() {
        // With no network nothing is sent; the toast is shown and the open spinner is closed so
        // the pull does not hang.
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject param = new JSONObject();
            try {
                param.put("type", typeId); // 官方吧
                param.put("pageno", pageNo);
                // The page size of 20 matches the threshold onRequestSuccess uses to decide
                // whether more pages exist.
                param.put("pagesize", "20");
                // A missing uid is sent as an empty string.
                param.put("userid", AppConfig.userInfo.uid == null ? "" : AppConfig.userInfo.uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Clears requestParams before posting; the body is the JSON string, and 27 routes the
            // reply back to the handlers above and below.
            requestParams.clear();
            postRequest(AppConfig.baseUrl + AppConfig.ringOfficialUrl, NBSJSONObjectInstrumentation.toString(param), true, 27);
        }else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            refreshView.finish = true;
            if (refreshMode == 2) {
                refreshView.onHeaderRefreshComplete();
            } else if (refreshMode == 3) {
                refreshView.onFooterRefreshComplete();
            }
        }
    }

    @Override
    protected void onRequestSuccess(String json, int action) {
        super.onRequestSuccess(json, action);
        // A null reply shows the toast for any action but ends the refresh only for the list
        // request.
        if (json == null) {
            showToast("\u4eb2\uff01\u670d\u52a1\u5668\u51fa\u95ee\u9898\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT);
            if (action == 27) {
                endRefreshOnError();
            }
        } else {
            try {
                // Any code other than "200" shows the network-error toast and leaves the list
                // untouched. Parse errors are logged and end the refresh.
                if ("200".equals(CommonUtils.getJsonValue(json, "code"))) {
                    if (action == 27) {
                        String data = CommonUtils.getJsonValue(json, "info");
                        // A value of two characters or fewer, such as "[]", counts as no data and
                        // goes to the else branch that shows the end footer.
                        if (!CommonUtils.isEmpty(data) && data.length()>2) {
                            List<BookShopBannerBean> items = JsonUtils.fromJson(
                                data, new TypeToken<ArrayList<BookShopBannerBean>>() {
                                }.getType());
                            if (items != null && (!items.isEmpty())){
                                // On a header refresh the old rows are cleared only after new ones
                                // have arrived, so a failed or empty refresh keeps the current
                                // list.
                                if (refreshMode == 2) {
                                    adapter.clearItems();
                                    refreshView.onHeaderRefreshComplete();
                                } else if (refreshMode == 3){
                                    refreshView.onFooterRefreshComplete();
                                }
                                adapter.addItems(items);
                                adapter.notifyDataSetChanged();
                                if (refreshMode == 3){
                                    // Keeps the first newly loaded row in view after a footer
                                    // load. With 20 rows already shown and 20 more added,
                                    // getCount() is 40, so the selection is 40 - 20 = 20.
                                    listView.setSelection(adapter.getCount()-(items).size());
                                }
                            }else {
                                if (refreshMode == 2) {
                                    refreshView.onHeaderRefreshComplete();
                                } else if (refreshMode == 3){
                                    refreshView.onFooterRefreshComplete();
                                }
                            }
                            // A short page means the end. For example, 13 items show the footer
                            // and set finish. A full page of 20 hides and detaches the footer and
                            // clears finish so the next footer pull can fetch more.
                            if (items == null || items.size() == 0 || items.size() < 20){
                                if (!footerAdded) {
                                    footerAdded = true;
                                    listView.addFooterView(footerView, null, false);
                                }
                                footerView.setVisibility(View.VISIBLE);
                                refreshView.finish = true;
                            } else {
                                footerView.setVisibility(View.GONE);
                                if (footerAdded) {
                                    footerAdded = false;
                                    listView.removeFooterView(footerView);
                                }
                                refreshView.finish = false;
                            }
                        } else {
                            // No usable data is treated like a last page: the footer is attached
                            // and shown and the spinner is closed.
                            if (!footerAdded) {
                                footerAdded = true;
                                listView.addFooterView(footerView, null, false);
                            }
                            footerView.setVisibility(View.VISIBLE);
                            refreshView.finish = true;
                            if (refreshMode == 2) {
                                refreshView.onHeaderRefreshComplete();
                            } else if (refreshMode == 3) {
                                refreshView.onFooterRefreshComplete();
                            }
                        }
                    }
                } else {
                    // The list and paging state stay as they were; only the spinner is closed.
                    Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                    if (action == 27) {
                        endRefreshOnError();
                    }
                }
            } catch (Exception e) {
                // Parse or view errors are logged and the refresh is ended the same way as for a
                // bad reply.
                e.printStackTrace();
                if (action == 27) {
                    endRefreshOnError();
                }
            }
        }
    }

    /**
     * Shared end-of-request path for null replies, non-200 codes and exceptions: marks the view
     * finished and closes the spinner refreshMode names.
     */
    private void endRefreshOnError() {
        refreshView.finish = true;
        if (refreshMode == 2) {
            refreshView.onHeaderRefreshComplete();
        } else if (refreshMode == 3) {
            refreshView.onFooterRefreshComplete();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The page number is raised before the request, so the reply is taken as the next page and
        // appended.
        refreshMode = 3;
        pageNo++;
        loadData();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Starts again from page 1 and clears finish so footer pulls work again after an earlier
        // last page.
        refreshMode = 2;
        pageNo = 1;
        refreshView.finish = false;
        loadData();
    }

    class BookAdapter extends BaseAdapter {

        /**
         * The constructor replaces this empty list with the caller's list, so the adapter holds no
         * copy of its own.
         */
        private List<BookShopBannerBean> items = new ArrayList<BookShopBannerBean>();

        public BookAdapter(List<BookShopBannerBean> items) {
            this.items = items;
        }

        public void addItems(List<BookShopBannerBean> items) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Callers must call notifyDataSetChanged themselves after clearItems, removeItem and
         * addItemAtTop; only addItems notifies.
         */
        public void clearItems() {
            this.items.clear();
        }

        public void removeItem(int position) {
            this.items.remove(position);
        }

        public void addItemAtTop(BookShopBannerBean item) {
            this.items.add(0, item);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null outside the range instead of throwing; getView reads the list directly
            // and expects a valid position.
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids change when rows are removed or inserted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            final BookShopBannerBean bean = items.get(position);
            ViewHolder holder = null;
            // New rows inflate the layout and store their views in a ViewHolder tag; recycled rows
            // reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(RingOfficialActivity.this, R.layout.official_mother_change_item, null);
                holder.avatar = (CircleImageView)convertView.findViewById(R.id.item_icon);
                holder.nameView = (TextView)convertView.findViewById(R.id.name);
                holder.timeView = (TextView)convertView.findViewById(R.id.item_time);
                holder.dateView = (TextView)convertView.findViewById(R.id.time);
                holder.titleView = (TextView)convertView.findViewById(R.id.title);
                holder.coverView = (ImageView)convertView.findViewById(R.id.image);
                holder.verifiedIcon = (ImageView)convertView.findViewById(R.id.item_icon_v);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            try {
                // Any failure while binding is logged, and the row keeps whatever was already set
                // on it.
                holder.nameView.setText(CommonUtils.formatText(bean.screenname));
                // noticetime is read as "yyyy-MM-dd HH:mm:ss" and shown as the date part only. An
                // empty or unreadable value clears timeView.
                if(!CommonUtils.isEmpty(bean.noticetime)) {
                	try {
                	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
                	Date date = format.parse(bean.noticetime);
                	SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd");
                	String time = dateFormat.format(date);
                	holder.timeView.setText(time);
                	} catch (ParseException e) {
                		holder.timeView.setText("");
                	}
                } else {
                	holder.timeView.setText("");
                }
                // The bean's usertype decides through showVerifiedIcon how the verified badge
                // shows.
                showVerifiedIcon(bean.usertype, holder.verifiedIcon);
                // A new listener is set on each bind so a recycled row opens its current bean, not
                // the one it showed before.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        openBanner(RingOfficialActivity.this, bean, null);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                String info = bean.title;
                holder.titleView.setText(info);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.coverView.getLayoutParams();
                // The cover width is the screen width minus 44dp, and the height keeps a 626:350
                // ratio. With a width of 1080 and dip2px giving 132, w = 948 and h = 948 * 350 /
                // 626 = 530 after integer division.
                int w = screenWidth - DensityUtils.dip2px(RingOfficialActivity.this, 44.0F);// 按 626x350 的宽高比
                int h = w * 350 / 626;
                params.height = h;
                params.width = w;
                holder.coverView.setLayoutParams(params);
                imageLoader.displayImage(bean.imageurl, holder.coverView, coverOptions, null);
                imageLoader.displayImage(bean.profileimageurl, holder.avatar, avatarOptions, null);
                // Tapping the avatar opens TalentDetailActivity with the post's noticeuserid as
                // "userid".
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        Intent intent = new Intent(parent.getContext(), TalentDetailActivity.class);
                        intent.putExtra("userid", bean.noticeuserid);
                        startActivity(intent);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            public CircleImageView avatar;
            public TextView nameView;
            public TextView titleView;
            public TextView timeView;
            public TextView dateView;
            public ImageView coverView;
            public ImageView verifiedIcon;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 20 clears the list and reloads from page 1. Request 22 removes the pending row
        // only if the result says "isDelete" and deletePosition is set, then resets deletePosition
        // to -1.
        if (requestCode == 20) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            pageNo = 1;
            loadData();
        } else if (requestCode == 22) {//刷新删除数据
            // A result with no Intent counts as no deletion.
            boolean isDelete = data != null?data.getBooleanExtra("isDelete", false) : false;
            if(isDelete && deletePosition != -1 && adapter != null) {
                adapter.removeItem(deletePosition);
                deletePosition = -1;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @NBSInstrumented
    class BookSearchSpan extends ClickableSpan implements View.OnClickListener {
        private ExtendInfoBean extendInfo;

        public BookSearchSpan(ExtendInfoBean info) {
            this.extendInfo = info;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);//去掉下划线
            ds.bgColor = Color.parseColor("#ffffff");
        }

        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            Intent intent = new Intent(RingOfficialActivity.this, DiscussBookSearchActivity.class);
            intent.putExtra("bookName", extendInfo.name);
            startActivity(intent);
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isNext;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                EventBus.getDefault().post("103");
                isNext = true;
                break;
            default:
                isNext = super.onKeyDown(keyCode, event);
        }
        return isNext;
    }
}
