/*
 * Shows the signed-in user's share reward records in a vertical RecyclerView, fetched from the
 * server one page at a time. onCreate builds the image options, registers with EventBus, sets up
 * the views and requests the first page. loadShareList either sends the user to login or calls the
 * API, and parseShareList appends the rows and sets hasMore, which tells scrollListener whether it
 * may fetch the next page. page, hasMore and the adapter's row count are the state these steps
 * share. A successful login retries the load, and onDestroy undoes the EventBus registration.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.adapter.ShareGiftAdapter;
import com.android.comicsisland.bean.ShareListBean;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppData;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.net.JsonParser;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.net.ResponseCallback;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.LoadMoreListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/*
 * 我的分享分赏记录
 *
 */
@NBSInstrumented
public class MyShareRewordActivity extends BaseActivity implements View.OnClickListener {
    private ProgressBar progressBar;
    private DisplayImageOptions imageOptions;
    private RecyclerView recyclerView;
    private ShareGiftAdapter adapter;
    private View footerView;
    private TextView footerText;
    private RelativeLayout emptyView;
    /**
     * True only when the last page came back full; onLoadMore reads it to choose between fetching
     * the next page and showing the end-of-list footer.
     */
    private boolean hasMore;
    private Button backButton = null;
    /**
     * One-based page index sent with every request; onLoadMore raises it by one before each extra
     * fetch.
     */
    public int page = 1;
    /**
     * A page with fewer rows than this is taken as the last one; the request passes the literal
     * 20, so that test relies on the two being equal.
     */
    public int pageSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_share_reword);
        // Built before initViews because the adapter constructor takes these options.
        imageOptions = new ImageOptionsBuilder().build(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        // Needs the onEventMainThread subscriber method below; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        initViews();
        loadShareList();
    }

    public void initViews() {
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        // Inflated without a parent; its progress bar and text are the views showLoadComplete
        // changes.
        footerView = LayoutInflater.from(this).inflate(R.layout.sort_list_footer_view, null);
        footerText = (TextView) footerView.findViewById(R.id.tvMoreCategory);
        progressBar = (ProgressBar) footerView.findViewById(R.id.progBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // scrollListener is a field initialised when the activity is constructed, so it already
        // exists here.
        recyclerView.addOnScrollListener(scrollListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ShareGiftAdapter(R.layout.share_gift_item, imageOptions, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Hides the footer spinner and shows the end-of-list text; used whenever no further page is
     * expected.
     */
    public void showLoadComplete() {
        progressBar.setVisibility(View.GONE);
        footerText.setText(getResources().getString(R.string.loading_update_over));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadShareList() {
        // An empty uid means no one is signed in. Login is opened with request code 20, which
        // onActivityResult matches to retry this load.
        if (TextUtils.isEmpty(AppData.currentUser.uid)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 20);
            ToastUtils.show(this, getString(R.string.needlogin));
        } else {
            // Requests the current page value with 20 rows; the result is handled on the callback,
            // not returned.
            ApiClient.getShareList(this, AppData.currentUser.uid, page, 20, "", new ResponseCallback(this) {
                @Override
                public void onResponseSuc(String result) {
                    parseShareList(result);
                }

                @Override
                public void onResponseFail(Throwable error, String content) {
                    // Resets the listener's loading state so a later scroll can trigger another
                    // attempt.
                    scrollListener.resetLoadState();
                }
            });
        }
    }

    /**
     * Only a code of "200" is acted on; an empty body, another code or a parse exception leaves
     * the list, page and footer unchanged.
     */
    private void parseShareList(String results) {
        if (!TextUtils.isEmpty(results)) {
            try {
                String code = JsonParser.getValue(results, "code");
                if ("200".equals(code)) {
                    String info = CommonUtils.getJsonValue(results, "info");
                    String shareInfo = CommonUtils.getJsonValue(info, "sharelist");
                    List<ShareListBean> shareList = JsonParser.parseList(shareInfo, new TypeToken<ArrayList<ShareListBean>>() {
                    }.getType());
                    if (shareList != null && shareList.size() > 0) {
                        // Example: 20 rows with pageSize 20 sets hasMore to true; 13 rows sets it
                        // to false and shows the end text at once.
                        hasMore = shareList.size() >= pageSize;
                        adapter.addData(shareList);
                        if (!hasMore) {
                            showLoadComplete();
                        }
                    } else {
                        hasMore = false;
                        // An empty page with an empty adapter means nothing was ever loaded, so
                        // the empty view appears. If earlier pages exist, only the end footer is
                        // needed.
                        if (adapter.getDataCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            showLoadComplete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Gives the registered activity an EventBus subscriber method; the strings it receives are
     * ignored.
     */
    public void onEventMainThread(String msg) {

    }

    /**
     * Only onLoadMore acts; onRefresh does nothing.
     */
    LoadMoreListener scrollListener = new LoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (hasMore) {
                // Advanced before loading, because loadShareList always sends the current page
                // value.
                page++;
                loadShareList();
            } else {
                //初始化有数据了，但不是满页的情况下判断是否是最后一页
                showLoadComplete();
            }
        }

        @Override
        public void onRefresh() {

        }
    };

    @Override
    public void onClick(View v) {
        // The switch runs between the trace enter and exit calls; only the back button acts.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login started in loadShareList retries. A cancelled
        // login leaves the list without data.
        if (requestCode == 20 && resultCode == RESULT_OK) {
            loadShareList();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes directly and consumes the event; all other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
