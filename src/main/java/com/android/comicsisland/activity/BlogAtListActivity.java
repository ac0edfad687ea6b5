/*
 * Lets the user pick someone to mention and returns that user's id and screenname to the caller.
 * It starts by paging through the user's @ list. Once the search field changes, it switches to
 * paged username search. Each request carries a new requestSeq, and onResponse ignores answers to
 * anything but the newest request, then replaces or appends rows according to resetList. Stopping
 * a scroll at the end of the list loads the next page for the active mode. A page shorter than 20
 * rows stops any further paging.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.SearchAtBean;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class BlogAtListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    private ImageView backButton;
    private EditText searchInput;
    private ListView listView;
    private AtUserAdapter adapter;

    private DisplayImageOptions imageOptions;

    /**
     * Added as a non-selectable header on page 1 while browsing the @ list, and removed once a
     * search answer arrives.
     */
    private View footerView;
    private int touchDownY;
    private int touchMoveY;
    /**
     * Page numbers start at 1. Each text change resets this to 1, and paging raises it before a
     * request is sent.
     */
    private int pageNo = 1;
    /**
     * Set in onScroll and compared with the adapter count when scrolling stops.
     */
    private int lastVisibleIndex = 0;

    /**
     * Set when a page returns fewer than 20 rows, and cleared on every text change.
     */
    private boolean noMoreData = false;
    private String currentKeyword = "";
    /**
     * Set on each text change so the next answer replaces the list instead of appending to it.
     */
    private boolean resetList = false;
    // Each request is sent under its own number; requestSeq is the latest, answeredSeq the latest answered.
    private int requestSeq = 0, answeredSeq = 0;
    // true: 加载@列表, false: 按用户名搜索
    private boolean browsingAtList = true;
    /**
     * The last non-blank search text, reused when loading further search pages.
     */
    private String searchKeyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_at_list);
        // Avatars use a placeholder while loading and on failure, are cached on disc and decode as
        // RGB_565.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.log_icon_normal).showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        initViews();
        loadAtList();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        searchInput = (EditText) findViewById(R.id.input);

        footerView = View.inflate(this, R.layout.blog_at_list_footer, null);
        listView = (ListView) findViewById(R.id.listView);
        listView.setDivider(null);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, postion, this);
                try {
                    SearchAtBean info;
                    // With the header present, list position 1 maps to adapter item 0, so the
                    // position is shifted by one.
                    if (listView.getHeaderViewsCount() > 0) {
                        info = adapter.getItem(postion - 1);
                    } else {
                        info = adapter.getItem(postion);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("id", info.id);
                    intent.putExtra("screenname", info.screenname);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        adapter = new AtUserAdapter();
        listView.setAdapter(adapter);

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change switches to search mode and resets paging. Blank text sends no
                // request, so the old rows stay. browsingAtList is set false only here and never
                // back to true.
                if (s != null) {
                    resetList = true;
                    browsingAtList = false;
                    noMoreData = false;
                    pageNo = 1;
                    if (!CommonUtils.isBlank(s.toString())) {
                        searchKeyword = s.toString();
                        searchUsers(searchKeyword);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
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
     * 拦截返回键操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press that is not a repeat finishes the screen without setting a result.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void loadAtList() {
        // Without a network or a uid, nothing is sent and requestSeq is not incremented, which
        // onScrollStateChanged relies on to undo its page bump.
        if (CommonUtils.isNetworkAvailable(BlogAtListActivity.this) && !CommonUtils.isBlank(AppConfig.UserInfo2.uid)) {
            params.clear();
            JSONObject object = new JSONObject();
            try {
                object.put("userid", AppConfig.UserInfo2.uid);
                object.put("pageno", pageNo + "");
                object.put("psize", "20");
                object.put("type", "1");
            } catch (Exception e) {
            }
            // The incremented requestSeq is passed as the request's type. onResponse compares that
            // type with requestSeq to drop stale answers.
            requestData(AppConfig.baseUrl + AppConfig.atListUrl, !(object instanceof JSONObject) ? object.toString() : NBSJSONObjectInstrumentation.toString(object), true, ++requestSeq);
        }
    }

    private void searchUsers(String keyword) {
        if (CommonUtils.isNetworkAvailable(this)) {
            params.clear();
            JSONObject object = new JSONObject();
            try {
                object.put("username", keyword);
                // pageno is sent here as a number with the key pagesize, while the @ list request
                // sends strings with the key psize.
                object.put("pageno", pageNo);
                object.put("pagesize", "20");
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestData(AppConfig.baseUrl + AppConfig.searchAtUrl, !(object instanceof JSONObject) ? object.toString() : NBSJSONObjectInstrumentation.toString(object), true, ++requestSeq);
        }
    }

    @Override
    protected void onResponse(String response, int type) {
        super.onResponse(response, type);
        // Only the answer to the latest request is shown.
        if (type != requestSeq) {
            return;
        }
        // The answered number is recorded before parsing, so a null or failed answer still lets
        // paging continue.
        answeredSeq = type;
        if (response == null) {
            showToastText("亲！服务器出问题了，请稍后再试！", 0);
        } else {
            try {
                String code = CommonUtils.getJsonString(response, "code");
                if ("200".equals(code)) {
                    String data = CommonUtils.getJsonString(response, "info");
                    List<SearchAtBean> list = JsonUtils.fromJson(data, new TypeToken<ArrayList<SearchAtBean>>() {
                    }.getType());
                    if (adapter != null) {
                        // Replace mode scrolls back to the top, while append mode adds the page
                        // after the current rows.
                        if (resetList) {
                            adapter.setList(list);
                            adapter.notifyDataSetChanged();
                            listView.setSelection(0);
                        } else {
                            adapter.addList(list);
                        }
                        resetList = false;
                    }
                    // For example, a page of 20 rows keeps paging open, while a page of 13 rows,
                    // or a null list, stops it.
                    if (list == null || list.size() < 20) {
                        noMoreData = true;
                    }
                    // The header is added only on page 1 in browse mode and is removed as soon as
                    // a search answer arrives.
                    if (browsingAtList) {
                        if (pageNo == 1) {
                            listView.addHeaderView(footerView, null, false);
                        }
                    } else {
                        listView.removeHeaderView(footerView);
                    }
                } else {
                    String desc = CommonUtils.getJsonString(response, "code_msg");
                    showMessage(desc);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onclick
     */
    @Override
    public void onClick(View v) {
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
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMoveY = (int) ev.getY();
                if (Math.abs(touchMoveY - touchDownY) > 20) {
                    KeyboardUtils.hideKeyboard(searchInput, this);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Browse mode uses first + visible - 1 because the header adds a list row. For
            // example, with 20 items and a header, first 12 plus 9 visible gives 20. Search mode
            // uses first 11 plus 9 visible to reach 20.
            int itemsLastIndex = adapter.getCount();
            int lastIndex = itemsLastIndex;
            // answeredSeq equal to requestSeq means no request is in flight, so pages aren't
            // requested twice.
            if (lastVisibleIndex == lastIndex && !noMoreData && answeredSeq == requestSeq) {
                int sent = requestSeq;
                // pageNo is raised before the load methods read it. If no request went out,
                // requestSeq is unchanged and the bump is undone.
                pageNo++;
                if (browsingAtList) {
                    loadAtList();
                } else {
                    searchUsers(searchKeyword);
                }
                if (requestSeq == sent) {
                    pageNo--;
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (browsingAtList) {
            lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        } else {
            lastVisibleIndex = firstVisibleItem + visibleItemCount;
        }
    }

    /**
     * Each row shows the user's screen name and avatar. A failure while filling a row leaves that
     * row as it is.
     */
    class AtUserAdapter extends BaseListAdapter<SearchAtBean> {

        @Override
        public int getContentView() {
            return R.layout.blog_at_list_item;
        }

        @Override
        public void initView(View convertView, int position, ViewGroup parent) {
            try {
                TextView nameView = (TextView) getView(convertView, R.id.name);
                ImageView iconView = (ImageView) getView(convertView, R.id.icon);

                SearchAtBean info = getItem(position);
                nameView.setText(info.screenname);

                // The avatar loads with the activity's options, so it shows the placeholder while
                // loading or on failure.
                imageLoader.displayImage(info.profileimageurl, iconView, imageOptions, null);
            } catch (Exception e) {

            }
        }
    }

}
