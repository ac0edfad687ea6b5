/*
 * Shows a paged list of recommended users with follow and unfollow buttons. onResume calls
 * refresh, which resets paging and loads page 1. The scroll listener records the last visible
 * position and requests the next page when scrolling comes within three items of the end. The
 * shared loading flag blocks overlapping requests, and it stays set after a page of fewer than 20
 * items, which stops further paging until the next refresh. A follow tap checks the network and
 * the login, sends the request, and updates the row locally without waiting for the reply.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BigVAdapter;
import com.android.comicsisland.bean.RecommendUserBean;
import com.android.comicsisland.common.WrapContentLinearLayoutManager;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.FollowUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.net.ResponseCallback2;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.NestedRefreshLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RecommendUserActivity extends BaseActivity implements View.OnClickListener {

    private Button backButton = null;
    private TextView titleText;
    private RecyclerView recyclerView;
    private int page = 1;
    /**
     * Besides marking a request in flight, this stays true after a short page, acting as an
     * end-of-list flag that only refresh clears.
     */
    private boolean loading = false;
    /**
     * Updated on every scroll event and compared against the pre-load threshold when scrolling
     * stops.
     */
    private int lastVisiblePosition = 0;
    private DisplayImageOptions imageOptions;
    private BigVAdapter adapter;
    private NestedRefreshLayout refreshLayout;
    private View footerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_hotdiscuss);
        imageOptions = new ImageOptionsBuilder()
                .build(R.drawable.loading_bookrack);
        initViews();
    }

    public void initViews() {
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleText = (TextView)findViewById(R.id.title);
        titleText.setText("发现有趣的人");
        footerView = LayoutInflater
                .from(this).inflate(R.layout.list_footer_view_shelf, null);
        footerView.findViewById(R.id.rootView)
                .setBackgroundColor(Color.parseColor(""));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new BigVAdapter(R.layout.weibo_big_v_item,imageOptions);
        adapter.setOnItemClickListener(new com.quadelia.hfrecyleviewlib.BaseViewHolder.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int adapterPosition) {
                // The adapter position is converted with getDataPosition before the lookup, and a
                // null item is ignored.
                if (adapter.getItem(adapter.getDataPosition(adapterPosition)) != null) {
                    String id = adapter.getItem(adapter.getDataPosition(adapterPosition)).id;
                    Intent intent = new Intent(RecommendUserActivity.this, TalentDetailActivity.class);
                    intent.putExtra("userid", id);
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Taps on each row's image_concern view go to followClickListener.
        adapter.setChildClickListener(R.id.image_concern,followClickListener);
    }


    public void loadData() {
        // Set before the request so that the scroll listener cannot start a second load while this
        // one is pending.
        loading = true;
        ApiClient.getRecommendUsers(this, "", page, "", new ResponseCallback2(this) {
            @Override
            public void onResponseSuc(String jsonStr) {
                loading = false;
                handleUserList(jsonStr);
            }

            @Override
            public void onResponseFail(Throwable e, String responseString) {
                loading = false;
                // Stepping page back means the next scroll retries the same page. For example, a
                // failed page 3 leaves page at 2, and the next trigger requests 3 again.
                page--;
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void handleUserList(String res) {
        if (!TextUtils.isEmpty(res)) {
            try {
                String code = JsonUtils.getString(res, "code");
                // Any code other than "200" is ignored. Parse exceptions are caught and printed,
                // leaving the list unchanged.
                if ("200".equals(code)) {
                    String info = CommonUtils.getJsonValue(res, "info");
                    String recommedlist = CommonUtils.getJsonValue(info, "recommenduserlist");
                    List<RecommendUserBean> list = JsonUtils.fromJson(recommedlist, new TypeToken<ArrayList<RecommendUserBean>>() {
                    }.getType());
                    if (list != null && !list.isEmpty()) {
                        // A page of fewer than 20 items leaves loading true, so
                        // onScrollStateChanged stops requesting pages until refresh resets it.
                        if (list.size() < 20) {
                            loading = true;
                        }
                        if (page == 1) {
                            adapter.setData(list);
                        } else {
                            adapter.addItems(list);
                        }
                    }
                    // addFooterViewOnce is called for every short or empty page. The footer marks
                    // the end of the list.
                    if (list == null || list.size() == 0 || list.size() < 20) {
                        adapter.addFooterViewOnce(footerView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 显示数据
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The list reloads from page 1 on every resume, so follow states changed on other screens
        // show up again.
        refresh();
    }

    private void refresh() {
        page = 1;
        // Resetting the last visible position keeps an old value from triggering an immediate
        // page-2 request.
        lastVisiblePosition = 0;
        loading = false;
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }


    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager manager = RecommendUserActivity.this.recyclerView.getLayoutManager();
            // The stored position is read later in onScrollStateChanged, which has no position of
            // its own.
            lastVisiblePosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Example: 21 items including the footer gives totalCount 20 and defaultPosition 17.
            // The next page loads once the last visible position is 17 or more and nothing is
            // loading.
            int totalCount = adapter.getItemCount() - 1; //总条目数包含footview
            int preLoadCount = 3;
            int defaultPosition = totalCount - preLoadCount;
            // Requiring at least one laid-out child keeps an empty list from triggering loads.
            if (recyclerView.getLayoutManager().getChildCount() > 0) {
                if (lastVisiblePosition >= defaultPosition && !loading) {
                    page++;
                    loadData();
                }
            }
        }
    };


    View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The network check comes first, so nothing changes when the device is offline.
                if (!CommonUtils.isNetworkAvailable(RecommendUserActivity.this)) {
                    Toast.makeText(RecommendUserActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The view's tag is cast to int and converted with getDataPosition to find the
                // bean.
                int position = adapter.getDataPosition((int) v.getTag());
                String userId = adapter.getItem(position).id;
                String isFollow = adapter.getItem(position).isfollow;
                // Without a logged-in uid, the login screen opens with request code 20 and no
                // follow request is sent.
                if (CommonUtils.isEmpty(AppConfig.UserInfo2.uid)) {
                    Intent intent = new Intent(RecommendUserActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 20);
                    Toast.makeText(RecommendUserActivity.this, getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
                } else {
                    // The current isfollow value is sent: "0" for a user not yet followed, "1"
                    // otherwise. The response callbacks do nothing.
                    ApiClient.followUser(RecommendUserActivity.this, userId, TextUtils.equals(isFollow, "0") ? "0" : "1",new ResponseCallback2(RecommendUserActivity.this) {
                        @Override
                        public void onResponseSuc(String jsonStr) {
                        }

                        @Override
                        public void onResponseFail(Throwable e, String responseString) {

                        }
                    });
                    // The row is updated straight away rather than on the server's reply. For
                    // example, isfollow "0" with fanscount "5" becomes "1" and "6".
                    if (TextUtils.equals(isFollow, "0")) {
                        FollowUtils.onUserFollowed(RecommendUserActivity.this, AppConfig.UserInfo2.uid);
                        Toast.makeText(RecommendUserActivity.this, R.string.user_concern_success, Toast.LENGTH_SHORT).show();
                        adapter.getItem(position).isfollow = "1";
                        int num = Integer.parseInt(adapter.getItem(position).fanscount) + 1;
                        adapter.getItem(position).fanscount = String.valueOf(num);
                    } else {
                        Toast.makeText(RecommendUserActivity.this, R.string.user_remove_follow, Toast.LENGTH_SHORT).show();
                        adapter.getItem(position).isfollow = "0";
                        // Unfollowing subtracts one but never goes below zero: fanscount "0" gives
                        // -1, which is stored as "0".
                        int num = Integer.parseInt(adapter.getItem(position).fanscount) - 1;
                        adapter.getItem(position).fanscount = String.valueOf((num > 0 ? num : 0));
                    }
                    // A non-numeric fanscount throws NumberFormatException inside parseInt. That
                    // is caught below after isfollow has been flipped, so this row is not
                    // refreshed.
                    adapter.notifyItemChanged(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes directly and consumes the event. No result is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
