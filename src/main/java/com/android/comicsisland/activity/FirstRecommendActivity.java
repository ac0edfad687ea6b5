/*
 * Shows a list of recommended comics, lets the user pick some, and copies the picked ones into the
 * local collection table before opening TabSelectActivity. onCreate builds the image options,
 * wires the views through initViews, then either calls requestRecommend or shows the no-network
 * layout. requestRecommend's callback passes the body to handleResponse, which fills
 * FirstRecommendAdapter. Selection lives in each VisitBookModel's isClicked flag: the item click
 * handler toggles it and onClick reads it when the add button is pressed. addToCollection then
 * runs a worker thread that fetches each book's detail, inserts a row through the shared
 * DatabaseHelper and posts a refresh event on EventBus.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.adapter.FirstRecommendAdapter;
import com.android.comicsisland.bean.ComicssourceBean;
import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.common.WrapContentLinearLayoutManager;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.loader.BookDetailLoader;
import com.umeng.analytics.MobclickAgent;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.BaseViewHolder.OnItemClickListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class FirstRecommendActivity extends BaseActivity implements View.OnClickListener {
    private TextView tryAgainButton;
    private TextView turnNextButton;
    private TextView notNecessaryButton;
    private TextView addCollectButton;
    private FirstRecommendAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * The list and this bottom bar are shown or hidden together, opposite to noNetLayout, and
     * every state change in this class sets all three visibilities at once.
     */
    private LinearLayout bottomLayout;
    private RelativeLayout noNetLayout;
    /**
     * Opened once in onCreate and later written from the worker thread in addToCollection, so the
     * insert there relies on the open done here.
     */
    private DatabaseHelper databaseHelper;

    /**
     * Must be built before initViews runs, because the adapter constructor receives it; swapping
     * the two calls in onCreate would hand the adapter a null field.
     */
    private DisplayImageOptions imageOptions;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_recommend);
        databaseHelper = DatabaseHelper.getInstance(this);
        databaseHelper.open();

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_bookrack)
                .showImageOnFail(R.drawable.loading_bookrack)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        initViews();
        // Without a connection no request is made; the try-again button repeats this same check
        // and request.
        if (CommonUtils.isNetworkAvailable(FirstRecommendActivity.this)) {
            requestRecommend();
        } else {
            noNetLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
        EventReporter.reportEvent(this, "");
    }

    public void initViews(){
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        noNetLayout = (RelativeLayout) findViewById(R.id.no_net_layout);
        addCollectButton = (TextView) findViewById(R.id.add_collect);
        addCollectButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        tryAgainButton = (TextView) findViewById(R.id.try_again);
        tryAgainButton.setOnClickListener(this);
        turnNextButton = (TextView) findViewById(R.id.turn_next);
        turnNextButton.setOnClickListener(this);
        notNecessaryButton = (TextView) findViewById(R.id.not_necessary);
        notNecessaryButton.setOnClickListener(this);

        adapter = new FirstRecommendAdapter(R.layout.first_recommend_comic_item, imageOptions, FirstRecommendActivity.this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(FirstRecommendActivity.this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                VisitBookModel visitBookModel = adapter.getItem(position);
                // Selection is stored on the model itself, so it is what onClick later scans;
                // notifyItemChanged redraws only this row.
                visitBookModel.isClicked = !visitBookModel.isClicked;
                adapter.notifyItemChanged(position);

                // The add button is highlighted while at least one book is selected
                int count = adapter.getItemCount();
                // The scan stops at the first selected item. For example, with three items where
                // only index 1 is selected, the loop exits at i = 1 and the button gets the
                // gradient background.
                boolean isEnable = false;
                for (int i = 0;i<count;i++){
                    VisitBookModel temp = adapter.getItem(i);
                    if (temp.isClicked){
                        isEnable = true;
                        break;
                    }
                }
                addCollectButton.setBackgroundResource(isEnable ? R.drawable.jianbian_red_radius_5dp:R.drawable.red_toumin_30_radius_5dp);
            }
        });
    }

    private void requestRecommend(){
        // Map the stored preference value to the recommendation category
        String categories = "";
        // A stored "4" maps to category "1" and "5" maps to "2". Anything else, including the
        // default "0" returned when nothing is stored, maps to "3".
        if (getSharedString("","0").equals("4")){
            categories = "1";
        } else if (getSharedString("","0").equals("5")){
            categories = "2";
        } else {
            categories = "3";
        }
        ApiClient.getFirstRecommend(FirstRecommendActivity.this, categories, new ResponseCallback(FirstRecommendActivity.this) {
            @Override
            public void onResponseSuc(String data) {
                // Success only reveals the list; if handleResponse finds no usable list, the views
                // stay visible with whatever the adapter already held.
                noNetLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                handleResponse(data);
            }

            @Override
            public void onResponseFail(Throwable error, String content) {
                noNetLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            }
        });
    }

    private void handleResponse(String data){
        try {
            String code = CommonUtils.getJsonValue(data,"code");
            if ("200".equals(code)){
                String info = CommonUtils.getJsonValue(data,"info");
                // Lengths of two or less count as empty, so an info of "{}" or "[]" never reaches
                // the list parse.
                if (!TextUtils.isEmpty(info) && info.length()>2){
                    String list = CommonUtils.getJsonValue(info,"list");
                    List<VisitBookModel> comics = JsonUtils.fromJson(list, new TypeToken<ArrayList<VisitBookModel>>(){}.getType());

                    // A null or empty list leaves the adapter untouched rather than clearing it.
                    if (comics != null && !comics.isEmpty()) {
                        adapter.setData(comics);
                    }
                }
            } else {
                // Any code other than "200" shows the same no-network layout as a transport
                // failure.
                noNetLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            }
        } catch (Exception e){
            // Parse errors from getJsonValue or JsonUtils also fall back to the no-network layout
            // instead of propagating.
            noNetLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session timing needs onResume and onPause called in pairs, once each per visit.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the first back event redirects; when getRepeatCount() is above zero, a held key
        // falls through to the default handling. Back leads forward to TabSelectActivity, and
        // finish removes this screen from the stack.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            startActivity(new Intent(this,TabSelectActivity.class));
            this.finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Every exit from this method must be matched by onClickEventExit, which is why the early
        // return below calls it itself.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.not_necessary:
                EventReporter.reportEvent(this, "");
                startActivity(new Intent(this, TabSelectActivity.class));
                this.finish();
                break;
            case R.id.try_again:
                if (CommonUtils.isNetworkAvailable(FirstRecommendActivity.this)) {
                    requestRecommend();
                } else {
                    noNetLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.turn_next:
                startActivity(new Intent(this, TabSelectActivity.class));
                this.finish();
                break;
            case R.id.add_collect:
                if (adapter != null){
                    List<VisitBookModel> visitBookModels = new ArrayList<>();
                    // Collects the selected models in list order, so books are later saved in the
                    // order they are shown.
                    for (int i = 0;i<adapter.getItemCount();i++){
                        if (adapter.getItem(i).isClicked){
                            visitBookModels.add(adapter.getItem(i));
                        }
                    }
                    // With nothing selected the user gets a toast and stays on this screen.
                    if (visitBookModels.isEmpty()){
                        ToastUtils.show(this,"您还没选择要加入书架的书");
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    // The save runs on its own thread, so navigation and finish happen at once
                    // without waiting for the inserts.
                    addToCollection(visitBookModels);
                    startActivity(new Intent(this, TabSelectActivity.class));
                    this.finish();
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void addToCollection(final List<VisitBookModel> visitBookModels){
        try {
            // The size is read once into a final local that the worker's loop uses as its bound.
            final int count = visitBookModels.size();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0;i<count;i++){
                        String bookStoreId = visitBookModels.get(i).bookstore_id;
                        EventReporter.reportBookEvent(FirstRecommendActivity.this, "", null,bookStoreId);
                        // Detail is fetched and then cached through BookDetailLoader on this
                        // worker thread, one book at a time.
                        String data = BookDetailLoader.loadDetail(FirstRecommendActivity.this,visitBookModels.get(i).bookstore_id);
                        BookDetailLoader.saveDetail(FirstRecommendActivity.this,visitBookModels.get(i).bookstore_id,data);
                        String info = CommonUtils.getJsonValue(data, "info");
                        MhdBookBean bookBean = new MhdBookBean();
                        // values stays null unless info is non-empty and parses into a bean. A
                        // null values makes the loop skip the book, so no row is inserted for it.
                        ContentValues values = null;
                        if (info != null && !(info.isEmpty())) {
                            bookBean = JsonUtils.toBean(info,MhdBookBean.class);

                            if (bookBean != null){
                                // Fields with no value known yet, such as chapter id, chapter name
                                // and page URL, are stored as 0 or an empty string, and first is
                                // set to 1.
                                values = new ContentValues();
                                values.put("mid",visitBookModels.get(i).bookstore_id);
                                values.put("bigmid",visitBookModels.get(i).bigbook_id);
                                values.put("bigmname",bookBean.title);
                                values.put("lastselect",0);
                                values.put("mname",bookBean.title);
                                values.put("superscript",bookBean.superscript == null ? "" : bookBean.superscript);
                                values.put("cid",0);
                                values.put("cname","");
                                values.put("cnum",0);
                                values.put("author",bookBean.author);
                                values.put("score",bookBean.gradescore);
                                values.put("logourl",bookBean.cover);
                                values.put("processtype",bookBean.progresstype);
                                values.put("upflag",0);
                                values.put("cate",1);
                                values.put("pageurl","");
                                values.put("first",1);
                                values.put("CLICKPID",0);
                            }
                        }
                        List<ComicssourceBean> comicssourceBean = bookBean != null ? bookBean.comicssource : null;
                        // Only the first comics source supplies the update message, the update
                        // time and the chapter count.
                        if (comicssourceBean != null && !comicssourceBean.isEmpty()){
                            if (values == null) {
                                continue;
                            }
                            values.put("UPDATAPARTNAME",comicssourceBean.get(0).updatemessage);
                            values.put("LASTUPTIME",comicssourceBean.get(0).updated);
                            values.put("lastupcid",comicssourceBean.get(0).chaptersCount);
                        }

                        if (values == null) {
                            continue;
                        }
                        // Each saved book gets its own insert into MY_COLLECTION and its own
                        // refresh event, so two saved books produce two inserts and two posts.
                        databaseHelper.insert("MY_COLLECTION",values);


                        // The remote sync runs only when the user has a non-empty uid. It passes
                        // the bigbook_id from the parsed detail, not the one from the
                        // recommendation model.
                        if (!TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                            syncCollection(bookBean.bigbook_id, "1");
                        }
                        // The shelf learns about new rows through this EventBus string because
                        // this code runs on a worker thread, possibly after the activity has
                        // finished.
                        EventBus.getDefault().post("refresh_collect_shelf");
                    }
                }
            }).start();
        } catch (Exception e) {
            // Only failures while creating or starting the thread reach this block; exceptions
            // thrown inside run are not caught here.
            e.printStackTrace();
        }
    }
}
