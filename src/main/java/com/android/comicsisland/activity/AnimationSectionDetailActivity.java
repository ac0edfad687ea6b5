/*
 * Shows a paged grid of videos for either a special or a subject, chosen by the "flag" extra, and
 * opens AnimeDetailActivity for the tapped item. readIntent picks the id and title, then initViews
 * wires the grid and sends the first page through requestPage. Each response arrives in
 * onDataLoaded, which appends to items. The activity is its own scroll listener: when scrolling
 * comes to rest at the last item, onScrollStateChanged requests the next page, until a short page
 * sets reachedEnd. pageLoaded links the two, so pageNo advances only after the previous page has
 * arrived.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.android.comicsisland.R;
import com.android.comicsisland.bean.AnimationDetailBean;
import com.android.comicsisland.common.ActivityStackUtils;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.NetworkSettingUtil;
import com.android.comicsisland.widget.RoundedImageView;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class AnimationSectionDetailActivity extends BaseActivity implements AbsListView.OnScrollListener {
    private TextView titleView;
    private String title;
    private String subtitle;
    private GridView gridView;
    private DetailAdapter adapter;
    /**
     * Only one of these ids is filled, depending on type.
     */
    private String specialId, subjectId;
    private ArrayList<AnimationDetailBean> items = new ArrayList<AnimationDetailBean>();
    private DisplayImageOptions imageOptions;
    /**
     * pageNo starts at 1; pageSize is both the size requested and the threshold for spotting the
     * last page.
     */
    private int pageNo = 1, pageSize = 30;
    /**
     * Set once a page returns fewer than pageSize items; from then on the scroll handler stops
     * requesting.
     */
    private boolean reachedEnd = false;
    /**
     * True after a successful response. The scroll handler increments pageNo only while this is
     * set, so after a failed request the same page number is sent again.
     */
    private boolean pageLoaded = false;

    /**
     * type is overwritten in readIntent by the "flag" extra and can become null.
     */
    private String sourceId, tag, type = "1";
    /**
     * "1" puts specialid into the request body and "2" puts subjectid.
     */
    private String specialType = "1", subjectType = "2";
    /**
     * Last visible position and on-screen top of the last child, recorded at the previous idle
     * stop; zero means nothing has been recorded.
     */
    private int lastVisiblePosition = 0, lastChildTop = 0;

    private ViewGroup emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_animation_section);

        imageOptions = new ImageOptionsBuilder().loadingImage(R.drawable.loading_land);

        readIntent();
        initViews();
    }


    private void readIntent() {
        Intent intent = getIntent();
        // Without a "flag" extra, type becomes null, no id, title or fromPush is read, and
        // requests carry neither id.
        type = intent.getStringExtra("flag");
        if (!TextUtils.isEmpty(type)) {
            title = intent.getStringExtra("name");
            // TextUtils.equals compares by content and accepts null.
            if (TextUtils.equals(type, specialType)) {
                specialId = intent.getStringExtra("id");
            } else if (TextUtils.equals(type, subjectType)) {
                subjectId = intent.getStringExtra("id");
            }
            title = intent.getStringExtra("name");
            fromPush = getIntent().getBooleanExtra("from_push", false);
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.result_title);
        titleView.setText(title);

        emptyView = (ViewGroup) findViewById(R.id.notConnect);

        Button repeat = (Button) findViewById(R.id.repeat);
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPage();
            }
        });

        TextView checkConnected = (TextView) findViewById(R.id.checkConnected);
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.check_connected));
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_4076D0)), 5, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        checkConnected.setText(builder);

        checkConnected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkSettingUtil.openNetworkSettings(AnimationSectionDetailActivity.this);
            }
        });

        gridView = (GridView) findViewById(R.id.gridview);
        // A transparent selector removes the default tap highlight.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setOnScrollListener(this);
        adapter = new DetailAdapter();
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (items != null && items.size() > position) {
                    // The tapped item's id is passed on as the "videoid" extra.
                    startActivity(new Intent(AnimationSectionDetailActivity.this, AnimeDetailActivity.class).putExtra("videoid", items.get(position).id));
                }
            }
        });

        requestPage();
    }

    /**
     * Builds a JSON body from the current type and page number; with no network nothing is sent.
     */
    private void requestPage() {
        if (CommonUtils.isNetworkAvailable(this)) {
            // The map is cleared because this request sends a JSON body instead of the map.
            params.clear();
            JSONObject object = new JSONObject();
            try {
                object.put("type", type);
                object.put("pageno", pageNo);
                object.put("pagesize", pageSize);
                if (TextUtils.equals(type, specialType)) {
                    object.put("specialid", specialId);
                } else if (TextUtils.equals(type, subjectType)) {
                    object.put("subjectid", subjectId);
                }
                // Flag -1; onDataLoaded ignores the flag, so any response is treated as a page.
                requestWithParams(AppConfig.baseUrl + AppConfig.detailPath, object.toString(), false, -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDataLoaded(String result, int flag) {
        super.onDataLoaded(result, flag);

        if (emptyView != null)
            emptyView.setVisibility(View.GONE);

        if (null == result) {
            showMessage("亲！服务器出问题了，请稍后再试！", 0);
            return;
        }
        if (!"200".equals(CommonUtils.getJsonValue(result, "code"))) {
            showMessage("亲！服务器出问题了，请稍后再试！", 0);
            return;
        }

        // Marks the request as done, so the next idle stop at the bottom may move on to the next
        // page.
        pageLoaded = true;
        String data = CommonUtils.getJsonValue(result, "info");
        if (!TextUtils.isEmpty(data)) {
            List<AnimationDetailBean> datas = JsonUtils.fromJson(data, new TypeToken<ArrayList<AnimationDetailBean>>() {
            }.getType());
            if (datas != null && !datas.isEmpty()) {
                // A short page means there is no more data: 12 items with pageSize 30 sets
                // reachedEnd, while exactly 30 leaves it false and one more page is requested.
                if (datas.size() < pageSize) {
                    reachedEnd = true;
                }
                // Appended, then the same list is handed to the adapter.
                items.addAll(datas);
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Left empty; paging runs only on scroll-state changes.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Acts only when the last adapter item is visible and more pages remain.
                if (view.getLastVisiblePosition() == (view.getCount() - 1) && !reachedEnd) {
                    View v = view.getChildAt(view.getChildCount() - 1);
                    int[] loc = new int[2];
                    // The screen y of the last child shows whether the grid moved between two idle
                    // stops.
                    v.getLocationOnScreen(loc);
                    int top = loc[1];
                    int y = top;
                    // On the first idle stop at the bottom, position and top are recorded and the
                    // method returns without loading, skipping the reset below so the values last
                    // until the next stop.
                    if (view.getLastVisiblePosition() != lastVisiblePosition && lastChildTop != y) {
                        lastVisiblePosition = view.getLastVisiblePosition();
                        lastChildTop = y;
                        return;
                    }
                    // A following idle stop at the same last position and the same top loads; e.g.
                    // with 30 items, stopping twice with position 29 at the same y requests page
                    // 2.
                    if (view.getLastVisiblePosition() == lastVisiblePosition && lastChildTop == y) {
                        // pageNo advances only if the previous page arrived; otherwise the same
                        // page is requested again.
                        if (pageLoaded) {
                            pageNo = pageNo + 1;
                            pageLoaded = false;
                        }
                        requestPage();
                    }
                }
                // Every other outcome clears the record, so the two matching stops must come one
                // right after the other.
                lastVisiblePosition = 0;
                lastChildTop = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Adapter over the detail list; getItem returns null, so the click listener reads items by
     * position.
     */
    class DetailAdapter extends BaseAdapter {
        private ArrayList<AnimationDetailBean> items = new ArrayList<AnimationDetailBean>();

        public void setItems(ArrayList<AnimationDetailBean> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return (items == null) ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final DetailViewHolder holder;
            AnimationDetailBean model = items.get(position);
            if (view == null) {
                holder = new DetailViewHolder();
                view = View.inflate(AnimationSectionDetailActivity.this, R.layout.item_animation_section_detail, null);
                holder.cover = (RoundedImageView) view.findViewById(R.id.iv_cover);
                holder.schedule = (TextView) view.findViewById(R.id.tv_schedule);
                holder.name = (TextView) view.findViewById(R.id.tv_name);
                ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
                params.width = (screenWidth - DensityUtils.dip2px(AnimationSectionDetailActivity.this, 48)) / 3;
                // Same three-way width split, with height in a 210:268 ratio; e.g. a width of 312
                // gives 312*268/210 = 398.17, cast down to 398.
                params.height = (int) (params.width * 268.0 / 210.0);
                holder.cover.setLayoutParams(params);
                view.setTag(holder);
            } else {
                holder = (DetailViewHolder) view.getTag();
            }

            imageLoader.displayImage(model.coverurl, holder.cover, imageOptions, null);

            // progresstype "1" shows "updated to episode N" and "0" shows "N episodes in all"; an
            // empty or other value leaves the label untouched.
            if (!TextUtils.isEmpty(model.progresstype)) {
                if (TextUtils.equals("1", model.progresstype)) {
                    holder.schedule.setText("更新至" + model.updateepisode + "话");
                } else if (TextUtils.equals("0", model.progresstype)) {
                    holder.schedule.setText("全" + model.updateepisode + "话");
                }
            }

            holder.name.setText(model.name);

            return view;
        }
    }

    class DetailViewHolder {
        public RoundedImageView cover;
        public TextView schedule;
        public TextView name;
    }

    public void returnToHome() {
        if (!ActivityStackUtils.isActivityOpen(TabSelectActivity.class)) {
            startActivity(new Intent(this, TabSelectActivity.class));
        }
    }

    @Override
    public void finish() {
        // For a screen opened from a push, the home tab is started first, so closing this screen
        // lands the user in the app.
        if (fromPush) {
            returnToHome();
        }
        super.finish();
    }
}
