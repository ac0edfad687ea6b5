/*
 * Shows the user's comic collection in a three-column grid so one title can be picked for a
 * share-for-reward flow, with a header button for a random share instead. onCreate opens the
 * shared database helper and builds the image options, then initViews creates the adapter from
 * those options and loadCollections fills it, so the adapter exists before data arrives. Rows of
 * MY_COLLECTION with FIRST = 1 become CollectionBean items sorted with the most recently read
 * first. Tapping an item starts ShareForRewardActivity with its book id and mode "1", while the
 * header button passes no id and mode "2". onResume lays a full-window mask over the screen when a
 * night-mode preference is set.
 */
package com.android.comicsisland.activity;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.adapter.CollectionAdapter;
import com.android.comicsisland.adapter.GridSpacingDecoration;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.bean.CollectionBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.PrefUtils;
import com.android.comicsisland.utils.TimeUtils;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.HeaderSpanSizeLookup;
import com.quadelia.hfrecyleviewlib.utils.DensityUtils;
import com.umeng.analytics.MobclickAgent;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 任务中心：选择要分享的漫画
 */
@NBSInstrumented
public class TaskCenterShareActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView collectRecyclerView;
    private CollectionAdapter adapter;
    private DisplayImageOptions imageOptions;
    //db
    public DatabaseHelper database;
    /**
     * Reused across loads: loadCollections clears it before refilling, and this same list object
     * is what gets handed to the adapter.
     */
    private List<CollectionBean> collections = new ArrayList<>();
    /**
     * Created lazily on the first onResume and kept for the activity's life, so showNightMask and
     * hideNightMask always add or remove the same view.
     */
    private View nightModeMask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_center_share);
        // The helper is opened here because loadCollections queries it right after initViews,
        // still inside onCreate.
        database = DatabaseHelper.getInstance(this);
        database.open();
        //初始化图片显示配置
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_bookrack)
                .showImageForEmptyUri(R.drawable.loading_bookrack)
                .showImageOnFail(R.drawable.loading_bookrack)
                .cacheInMemory(false).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Order matters: initViews builds the adapter from imageOptions, and loadCollections only
        // hands data to an adapter that already exists (it skips setData when adapter is null).
        initViews();
        loadCollections();
        com.githang.statusbar.StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.gray_ffffff), true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //夜间模式
        if (null == nightModeMask) {
            nightModeMask = new View(this);
            nightModeMask.setBackgroundColor(getResources().getColor(R.color.night_mode_bg));
        }
        // The mask is attached or detached on every resume, so a change to the isNightModel1712
        // preference made elsewhere takes effect when the user returns here.
        boolean isNightModel = PrefUtils.getBoolean(this, "isNightModel1712", false);
        if (isNightModel)
            showNightMask();
        else
            hideNightMask();
    }

    /**
     * Adds the mask as the top child of the decor view, sized to fill it. Any exception is only
     * printed, for example the IllegalStateException ViewGroup throws when a view that already has
     * a parent is added again on a later resume.
     */
    public void showNightMask() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        try {
            ((ViewGroup) this.getWindow().getDecorView()).addView(nightModeMask, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches the mask from the decor view; any exception is printed and otherwise ignored.
     */
    public void hideNightMask() {
        try {
            ((ViewGroup) this.getWindow().getDecorView()).removeView(nightModeMask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        // Builds the tips file path under the download directory saved in preferences; if no path
        // is saved, the empty default leaves just "/change/comicShareCP.txt".
        String head = SpUtils.getString(this, "DownloadPath", "path", "")  + "/change/comicShareCP.txt";
        String destPath = CommonUtils.readFile(head);
        // The tip text is nested JSON: the file's freeparams value is itself JSON holding
        // selectsharetips. An empty result hides the tips view further down.
        String freeparams = CommonUtils.getJsonValue(destPath, "freeparams");
        String sharetips = CommonUtils.getJsonValue(freeparams, "selectsharetips");
        //返回
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("选择你要分享的漫画");
        adapter = new CollectionAdapter(R.layout.bookshelf_collect_item, ImageLoader.getInstance(), imageOptions);
        collectRecyclerView = (RecyclerView) findViewById(R.id.collect_book_recyview);
        collectRecyclerView.setAdapter(adapter);
        // Three columns. The span lookup is given both the adapter and this manager before it is
        // installed as the manager's span lookup.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        HeaderSpanSizeLookup headerSpanSizeLookup = new HeaderSpanSizeLookup();
        headerSpanSizeLookup.setAdapter(adapter);
        headerSpanSizeLookup.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(headerSpanSizeLookup);
        collectRecyclerView.setLayoutManager(gridLayoutManager);
        int edgeSpace = DensityUtils.dp2px(10);
        // The negative right padding of 14dp pulls the grid past the right edge and works together
        // with the decoration's 34dp and 5dp spacing and its 10dp edge value.
        collectRecyclerView.setPadding(0, 0, -DensityUtils.dp2px(14), 0);
        collectRecyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtils.dp2px(34), DensityUtils.dp2px(5), edgeSpace));
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int i) {
                MobclickAgent.onEvent(TaskCenterShareActivity.this, "", "");
                // 有header时位置要减去header
                if (adapter.getHeaderView() != null) {
                    i = i - 1;
                }
                String bigBookId = String.valueOf(adapter.getItem(i).BIGMID);
                String bigBookTitle = String.valueOf(adapter.getItem(i).BIGMNAME);
                EventReporter.report(TaskCenterShareActivity.this, "", null,bigBookId,bigBookTitle);
                // Mode "1" carries the chosen book id; the header's random button in onClick uses
                // mode "2" with a null id.
                ShareForRewardActivity.start(TaskCenterShareActivity.this, bigBookId, "1");
            }
        });
        //增加一个header
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_task_share_header, null);
        adapter.addHeaderView(headerView);
        // The random_share button inside the header is routed to this activity's onClick,
        // alongside the back button.
        headerView.findViewById(R.id.random_share).setOnClickListener(this);
        TextView shareTips = (TextView) headerView.findViewById(R.id.share_tips);
        if (TextUtils.isEmpty(sharetips)) {
            shareTips.setVisibility(View.GONE);
        } else {
            shareTips.setVisibility(View.VISIBLE);
            shareTips.setText(sharetips);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.random_share:
                MobclickAgent.onEvent(this, "", "");
                ShareForRewardActivity.start(this, null, "2");
                break;
        }
    }

    /**
     * 获取漫画收藏
     */
    private void loadCollections() {
        // Clearing first lets the method run again without duplicating rows.
        collections.clear();
        try {
            // Only rows with FIRST = 1 are listed. SQL already orders by readtime, but the list is
            // sorted again below on parsed millisecond values.
            Cursor cursor = database.query("select * from MY_COLLECTION where FIRST = 1 order by readtime desc", null);

            while (cursor.moveToNext()) {
                CollectionBean collectionBean = new CollectionBean();
                collectionBean.UPDATAPARTNAME = cursor.getString(cursor.getColumnIndex("UPDATAPARTNAME"));
                collectionBean.setFIRST(cursor.getInt(cursor.getColumnIndex("FIRST")));
                collectionBean.setBIGMID(cursor.getInt(cursor.getColumnIndex("BIGMID")));
                collectionBean.setBIGMNAME(cursor.getString(cursor.getColumnIndex("BIGMNAME")));
                collectionBean.setLASTSELECT(cursor.getString(cursor.getColumnIndex("LASTSELECT")));
                collectionBean.setMID(cursor.getInt(cursor.getColumnIndex("MID")));
                collectionBean.setMNAME(cursor.getString(cursor.getColumnIndex("MNAME")));
                collectionBean.setSUPERSCRIPT(cursor.getString(cursor.getColumnIndex("SUPERSCRIPT")));
                collectionBean.setCID(cursor.getInt(cursor.getColumnIndex("CID")));
                collectionBean.setCNAME(cursor.getString(cursor.getColumnIndex("CNAME")));
                collectionBean.setAUTHOR(cursor.getString(cursor.getColumnIndex("AUTHOR")));
                collectionBean.setCLICKPID(cursor.getInt(cursor.getColumnIndex("CLICKPID")));
                collectionBean.setLOGOURL(cursor.getString(cursor.getColumnIndex("LOGOURL")));
                collectionBean.setCATE(cursor.getInt(cursor.getColumnIndex("CATE")));
                collectionBean.setREADMODE(cursor.getInt(cursor.getColumnIndex("READMODE")));
                collectionBean.setREADWAY(cursor.getInt(cursor.getColumnIndex("READWAY")));
                collectionBean.setLASTUPCID(cursor.getInt(cursor.getColumnIndex("LASTUPCID")));
                collectionBean.setREADTIME(cursor.getString(cursor.getColumnIndex("READTIME")));
                collectionBean.setLASTUPTIME(cursor.getString(cursor.getColumnIndex("LASTUPTIME")));
                collectionBean.setUPFLAG(cursor.getInt(cursor.getColumnIndex("UPFLAG")));
                collectionBean.setCNUM(cursor.getInt(cursor.getColumnIndex("CNUM")));
                collectionBean.setPROCESSTYPE(cursor.getString(cursor.getColumnIndex("PROCESSTYPE")));
                collectionBean.setScore(cursor.getString(cursor.getColumnIndex("SCORE")));
                collectionBean.setUpdateNum(cursor.getString(cursor.getColumnIndex("UPDATEPARTNUM")));
                collectionBean.setCOMMUNITYSECTIONID(cursor.getInt(cursor.getColumnIndex("COMMUNITYSECTIONID")));
                // Every row from this table is marked as a comic.
                collectionBean.isComic = true;
                collections.add(collectionBean);
            }
            //处理排序
            Collections.sort(collections, new Comparator<CollectionBean>() {
                @Override
                public int compare(CollectionBean bookRackBean, CollectionBean t1) {
                    return compareByReadTime(bookRackBean, t1);
                }

                // Orders newer read times first. With s1 = 1000 and s2 = 2000 it returns 1,
                // placing t1 ahead of bookRackBean. If either bean is null it returns 0.
                public int compareByReadTime(CollectionBean bookRackBean, CollectionBean t1) {
                    if (null == bookRackBean || null == t1)
                        return 0;
                    long s1 = TimeUtils.toMillis(bookRackBean.getREADTIME());
                    long s2 = TimeUtils.toMillis(t1.getREADTIME());
                    if (s2 > s1)
                        return 1;
                    return -1;
                }
            });
            // An empty result shows the empty view and leaves the adapter without data, so only
            // the header is shown.
            if (collections.isEmpty()) {
                findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.empty_view).setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.setData(collections);
                }
            }
        } catch (Exception e) {
            // A failure while querying or reading columns is only printed; setData is then never
            // reached, so the adapter is not updated and the empty view keeps its previous state.
            e.printStackTrace();
        }
    }
}
