/*
 * Shows a grid of banner entries fetched from the server and opens the one the user taps. onCreate
 * reads the "title" extra and calls initViews, which wires the retry and network-settings
 * controls, attaches SectionAdapter and calls loadBanners. The reply comes back through the
 * inherited onDataLoaded or onLoadError callbacks, tagged with request flag 26. The banners list
 * is handed to the adapter by reference, so entries added later reach the grid once
 * notifyDataSetChanged runs.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.android.comicsisland.bean.BookShopBannerBean;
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

@NBSInstrumented
public class AnimationSectionActivity extends BaseActivity {
    private TextView titleView;
    private String title;
    private GridView gridView;
    private SectionAdapter adapter;
    /**
     * Backing list shared with the adapter after setItems; it only grows, and loadBanners fetches
     * only while it is empty.
     */
    private ArrayList<BookShopBannerBean> banners = new ArrayList<BookShopBannerBean>();
    private DisplayImageOptions imageOptions;
    /**
     * "Not connected" panel, shown when offline or when a load fails, and hidden as soon as any
     * response arrives.
     */
    private ViewGroup emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_animation_section);

        imageOptions = new ImageOptionsBuilder().loadingImage(R.drawable.loading_land);

        title = getIntent().getStringExtra("title");

        initViews();
    }

    private void initViews() {

        // fromPush is inherited from BaseActivity and is read later by finish.
        fromPush = getIntent().getBooleanExtra("from_push", false);

        titleView = (TextView) findViewById(R.id.result_title);
        titleView.setText(title);

        emptyView = (ViewGroup) findViewById(R.id.notConnect);

        Button repeat = (Button) findViewById(R.id.repeat);
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes through loadBanners, so once banners hold data it sends nothing.
                loadBanners();
            }
        });

        TextView checkConnected = (TextView) findViewById(R.id.checkConnected);
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.check_connected));
        // Colors the characters at indexes 5 through 8 of the prompt, since the end index 9 is
        // exclusive; SPAN_EXCLUSIVE_INCLUSIVE also extends the color to text inserted right after
        // index 8.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_4076D0)), 5, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        checkConnected.setText(builder);

        checkConnected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkSettingUtil.openNetworkSettings(AnimationSectionActivity.this);
            }
        });

        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new SectionAdapter();
        gridView.setAdapter(adapter);

        loadBanners();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a position past the end of the list, for example a tap that arrives
                // while the list is still empty.
                if (banners != null && banners.size() > position) {
                    BookShopBannerBean bannerModel = banners.get(position);
                    openBanner(AnimationSectionActivity.this, bannerModel, null);
                }
            }
        });
    }

    /**
     * Requests banners only while none are loaded; when offline it shows the empty panel instead
     * of sending a request.
     */
    private void loadBanners() {
        if (banners.size() == 0) {
            if (CommonUtils.isNetworkAvailable(this)) {
                // params is the request map shared through BaseActivity; clearing it keeps entries
                // from an earlier request out of this one.
                params.clear();
                params.put("adgroupid", "111");
                params.put("maxtargetmethod", "99");
                params.put("platformtype", String.valueOf(getPlatformType()));
                // Flag 26 is passed back to onDataLoaded and onLoadError, where it selects the
                // banner branch.
                requestData(AppConfig.baseUrl + AppConfig.bannerPath, false, 26);
            } else {
                if (emptyView != null)
                    emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onLoadError(Throwable error, String content, int flag, String cacheKey) {
        super.onLoadError(error, content, flag, cacheKey);

        // Flags 2 and 26 show the empty panel; any other flag is left to the base handling.
        switch (flag) {
            case 2:
            case 26:
                if (emptyView != null)
                    emptyView.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDataLoaded(String result, int flag) {
        super.onDataLoaded(result, flag);

        // The panel is hidden before the result checks, so a null or non-200 reply shows the toast
        // with the panel already gone.
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);

        if (null == result) {
            showMessage("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
            return;
        }
        // A reply counts only when its "code" value is the string "200"; any other value,
        // including a missing code, ends with the same toast.
        if (!"200".equals(CommonUtils.getJsonValue(result, "code"))) {
            showMessage("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
            return;
        }

        switch (flag) {
            case 26:
                String data = CommonUtils.getJsonValue(result, "info");
                // The length check skips an empty JSON array "[]" (length 2) without parsing it.
                if (!TextUtils.isEmpty(data) && data.length() > 2) {
                    List<BookShopBannerBean> bannerBeans = JsonUtils.fromJson(data, new TypeToken<ArrayList<BookShopBannerBean>>() {
                    }.getType());
                    if (bannerBeans != null && !bannerBeans.isEmpty()) {
                        // New beans are appended, and passing this same list to setItems makes the
                        // adapter read banners directly.
                        banners.addAll(bannerBeans);
                        adapter.setItems(banners);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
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
        // Back runs the overridden finish; returning false tells the framework the key was not
        // consumed.
        return false;
    }

    /**
     * Adapter over the banner list. Because getItem returns null, the click listener reads banners
     * by position instead of going through the adapter.
     */
    class SectionAdapter extends BaseAdapter {
        private ArrayList<BookShopBannerBean> items = new ArrayList<BookShopBannerBean>();

        public void setItems(ArrayList<BookShopBannerBean> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list passed to setItems counts as empty.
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
            final SectionViewHolder holder;
            BookShopBannerBean model = items.get(position);
            if (view == null) {
                holder = new SectionViewHolder();
                view = View.inflate(AnimationSectionActivity.this, R.layout.item_animation_section, null);
                holder.cover = (RoundedImageView) view.findViewById(R.id.iv_cover);
                holder.name = (TextView) view.findViewById(R.id.tv_name);
                ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
                // Splits the screen width, less 48dp, into three square cells; e.g. a screenWidth
                // of 1080 with dip2px returning 144 gives (1080-144)/3 = 312 px per side.
                params.width = (screenWidth - DensityUtils.dip2px(AnimationSectionActivity.this, 48)) / 3;
                params.height = params.width;
                holder.cover.setLayoutParams(params);
                // Sizing happens only when a view is inflated, and recycled views keep their size.
                view.setTag(holder);
            } else {
                holder = (SectionViewHolder) view.getTag();
            }

            // imageLoader and screenWidth are inherited from BaseActivity.
            imageLoader.displayImage(model.imageurl, holder.cover, imageOptions, null);

            holder.name.setText(model.description);

            return view;
        }
    }

    class SectionViewHolder {
        public RoundedImageView cover;
        public TextView name;
    }

    /**
     * Starts the home tab activity only when it is not already in the stack, so no second copy is
     * created.
     */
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
