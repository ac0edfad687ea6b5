/*
 * Builds a vertical card of up to three sections (authored works, collected comics and collected
 * topics), each added by its init method and filled from the shared UserTalentInfoBean by its
 * update method. The expected order is initData with a non-null bean, then each init method, then
 * its update method. This is because the update methods read the views the init methods look up
 * and dereference the model. Cover taps open book detail with an exposure record. Section header
 * taps open list screens, handing the list over through the DataHolder singleton.
 */
package com.android.comicsisland.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.CollectListActivity;
import com.android.comicsisland.activity.CommunityBlogActivity;
import com.android.comicsisland.activity.CommunityListActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.adapter.WeiboTopicAdapter;
import com.android.comicsisland.bean.BookDetailExposure;
import com.android.comicsisland.bean.UserTalentInfoBean;
import com.quadelia.hfrecyleviewlib.HFRecyclerAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 汉漫卡片详情里面的ViewBuilder<br/>
 * 作用：构建汉漫卡片详情需要显示的View，有三类，作品、收藏、话题
 */
@NBSInstrumented
public class TalentDetailViewBuilder extends LinearLayout implements View.OnClickListener {

    //上下文实例
    private Context mContext;
    //汉漫卡片数据（用户信息、作品列表、收藏列表、话题列表）
    private UserTalentInfoBean mDetailModel;

    /**
     * Handed to the topic adapter in initTopicView, while the cover images in the works and
     * collect sections use options2 instead.
     */
    public DisplayImageOptions options;

    public TalentDetailViewBuilder(Context context) {
        this(context, null);
    }

    public TalentDetailViewBuilder(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, so init runs exactly once per instance whichever
     * constructor the layout inflater or caller uses.
     */
    public TalentDetailViewBuilder(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // RGB_565 stores two bytes per pixel instead of four. Null, empty or failed cover URLs
        // show the bookrack placeholder, and images are cached on disk but not in memory.
        options2 = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(com.peltario.comic.bubble.R.drawable.loading_bookrack).showImageOnFail(com.peltario.comic.bubble.R.drawable.loading_bookrack)
                .cacheInMemory(false).cacheOnDisc(true).build();//构建图片显示配置
        // Vertical orientation stacks the sections in the order their init methods are called.
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * viewbuilder 初始赋值
     */
    public TalentDetailViewBuilder initData(UserTalentInfoBean mDetailModel) {
        // A null argument is ignored and the previous model is kept. If no non-null bean was ever
        // passed, the update methods would dereference a null model.
        if (mDetailModel != null) this.mDetailModel = mDetailModel;
        return this;
    }

    //------作品模块
    private LinearLayout worksView, worksCountView;
    /**
     * 作品模块里三个作品封面ImageView(worksImage1、worksImage2、worksImage3)，三个作品名称TextView(talent_bookName1、talent_bookName2、talent_bookName3)，作品数量TextView（worksCount）
     */
    private ImageView worksImage1, worksImage2, worksImage3;
    private TextView talent_bookName1, talent_bookName2, talent_bookName3;
    private TextView worksCount;

    /**
     * 初始化作品模块中组件
     */
    public TalentDetailViewBuilder initWorksView() {
        //初始化XML
        View view = inflate(mContext, R.layout.talent_header_works, null);
        // Appended after any section already added, so calling initCollectView before
        // initWorksView would put collections above works.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        //作品模块最外层容器(内容为空时隐藏)
        worksView = (LinearLayout) view.findViewById(R.id.root_works_view);
        //作品模块标题容器(处理点击进入更多列表事件)
        worksCountView = (LinearLayout) view.findViewById(R.id.worksView);
        //三个作品封面
        worksImage1 = (ImageView) view.findViewById(R.id.talent_smailCoverImg1);
        worksImage2 = (ImageView) view.findViewById(R.id.talent_smailCoverImg2);
        worksImage3 = (ImageView) view.findViewById(R.id.talent_smailCoverImg3);
        //三个作品名称
        talent_bookName1 = (TextView) view.findViewById(R.id.talent_bookName1);
        talent_bookName2 = (TextView) view.findViewById(R.id.talent_bookName2);
        talent_bookName3 = (TextView) view.findViewById(R.id.talent_bookName3);
        //作品数量标题
        worksCount = (TextView) view.findViewById(R.id.works_count);
        //处理事件(封面点击进入详情，标题部分点击进入更多作品列表)
        worksImage1.setOnClickListener(view1_coverImgListener);
        worksImage2.setOnClickListener(view1_coverImgListener);
        worksImage3.setOnClickListener(view1_coverImgListener);
        // The header container is routed to this class's onClick, which matches it by
        // R.id.worksView.
        worksCountView.setOnClickListener(this);
        //返回viewbuilder
        return this;
    }

    /**
     * 更新作品模块数据显示
     */
    public TalentDetailViewBuilder updateWorksView() {
        //数据为空或没有作品时候，作品模块不显示，否则显示
        worksView.setVisibility((mDetailModel.workslist == null || mDetailModel.workslist.size() == 0) ? View.GONE : View.VISIBLE);
        //拥有作品时候，更新作品模块
        if (mDetailModel.workslist != null && mDetailModel.workslist.size() > 0) {
            //提示语句（共 xx 部作品）
            worksCount.setText(String.format(mContext.getString(R.string.total_books), String.valueOf(mDetailModel.workslist.size())));
            //根据返回数量决定显示个数
            if (mDetailModel.workslist.size() >= 3) { //返回三个或三个以上作品时显示三部
                // Slots are filled from index 0 upward, and slots past the list size are hidden.
                // For example, 2 works fill covers 1 and 2 only, while 7 works fill all
                // three and the header still reports 7.
                setCollectWorksData(worksImage1, talent_bookName1, 0);
                setCollectWorksData(worksImage2, talent_bookName2, 1);
                setCollectWorksData(worksImage3, talent_bookName3, 2);
            } else if (mDetailModel.workslist.size() == 1) { //该用户有一个作品
                setCollectWorksData(worksImage1, talent_bookName1, 0);
                hideSlot(worksImage2, talent_bookName2);
                hideSlot(worksImage3, talent_bookName3);
            } else if (mDetailModel.workslist.size() == 2) { //该用户有两个作品
                setCollectWorksData(worksImage1, talent_bookName1, 0);
                setCollectWorksData(worksImage2, talent_bookName2, 1);
                hideSlot(worksImage3, talent_bookName3);
            }
        }
        // Returning this lets callers chain, e.g.
        // initData(bean).initWorksView().updateWorksView().
        return this;
    }


    //------收藏模块
    private LinearLayout collectView, collectCountView;
    private ImageView collectImage1, collectImage2, collectImage3;
    private TextView talent_bookName21, talent_bookName22, talent_bookName23, collectCount;

    /**
     * 初始化汉漫卡片收藏中内容
     */
    public TalentDetailViewBuilder initCollectView() {
        // Same structure as initWorksView, using the collect layout; covers go to
        // view2_coverImgListener and the header goes to onClick via R.id.collectView.
        View view = inflate(mContext, R.layout.talent_header_collect, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        collectView = (LinearLayout) view.findViewById(R.id.root_collect_view);
        collectCountView = (LinearLayout) view.findViewById(R.id.collectView);
        collectImage1 = (ImageView) view.findViewById(R.id.talent_smailCoverImg21);
        collectImage2 = (ImageView) view.findViewById(R.id.talent_smailCoverImg22);
        collectImage3 = (ImageView) view.findViewById(R.id.talent_smailCoverImg23);
        talent_bookName21 = (TextView) view.findViewById(R.id.talent_bookName21);
        talent_bookName22 = (TextView) view.findViewById(R.id.talent_bookName22);
        talent_bookName23 = (TextView) view.findViewById(R.id.talent_bookName23);
        collectCount = (TextView) view.findViewById(R.id.collect_commic_count);
        collectImage1.setOnClickListener(view2_coverImgListener);
        collectImage2.setOnClickListener(view2_coverImgListener);
        collectImage3.setOnClickListener(view2_coverImgListener);
        collectCountView.setOnClickListener(this);
        return this;
    }

    /**
     * 根据后台返回数据初始化数据内容
     */
    public TalentDetailViewBuilder updateCollectView() {
        // A null or empty collect list hides the whole section, and the branches below then do
        // nothing.
        collectView.setVisibility((mDetailModel.collectcomiclist == null || mDetailModel.collectcomiclist.size() == 0) ? View.GONE : View.VISIBLE);
        if (mDetailModel.collectcomiclist != null && mDetailModel.collectcomiclist.size() > 0) {
            // The header uses the same total_books format as works, filled with the collect list
            // size, e.g. 5 collected comics puts "5" into the string.
            collectCount.setText(String.format(mContext.getString(R.string.total_books), String.valueOf(mDetailModel.collectcomiclist.size())));
            // Slots are filled and hidden exactly as in updateWorksView, but through
            // setCollectCommicData, which reads collectcomiclist.
            if (mDetailModel.collectcomiclist.size() >= 3) {
                setCollectCommicData(collectImage1, talent_bookName21, 0);
                setCollectCommicData(collectImage2, talent_bookName22, 1);
                setCollectCommicData(collectImage3, talent_bookName23, 2);
            } else if (mDetailModel.collectcomiclist.size() == 1) {
                setCollectCommicData(collectImage1, talent_bookName21, 0);
                hideSlot(collectImage2, talent_bookName22);
                hideSlot(collectImage3, talent_bookName23);
            } else if (mDetailModel.collectcomiclist.size() == 2) {
                setCollectCommicData(collectImage1, talent_bookName21, 0);
                setCollectCommicData(collectImage2, talent_bookName22, 1);
                hideSlot(collectImage3, talent_bookName23);
            }
        }
        return this;
    }

    //------话题模块
    private LinearLayout topicView, topicCountView;
    private TextView topicCount;
    private RecyclerView recyclerView;
    private WeiboTopicAdapter adapter;

    /**
     * topicview子布局初始化
     */
    public TalentDetailViewBuilder initTopicView() {
        View view = inflate(mContext, R.layout.talent_header_topic, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        topicView = (LinearLayout) view.findViewById(R.id.root_topic_view);
        topicCountView = (LinearLayout) view.findViewById(R.id.topicView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Four columns match the cap of four topics in updateTopicView, so the shown topics fit in
        // one row.
        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Uses the options field, not options2, for topic images.
        adapter = new WeiboTopicAdapter(R.layout.item_weibo_topic, options);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new HFRecyclerAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int i) {
                Intent intent = new Intent(mContext, CommunityBlogActivity.class);
                // The adapter position indexes collecttopiclist directly. This lines up because
                // the adapter holds the first min(4, size) items of that same list in the same
                // order, so positions 0 to 3 match.
                intent.putExtra("topicid", mDetailModel.collecttopiclist.get(i).id);
                mContext.startActivity(intent);
            }
        });
        topicCount = (TextView) view.findViewById(R.id.topic_count);
        topicCountView.setOnClickListener(this);
        return this;
    }

    public TalentDetailViewBuilder updateTopicView() {
        // A null or empty topic list hides the section and leaves the adapter's earlier data
        // untouched.
        topicView.setVisibility((mDetailModel.collecttopiclist == null || mDetailModel.collecttopiclist.size() == 0) ? View.GONE : View.VISIBLE);
        if (mDetailModel.collecttopiclist != null && mDetailModel.collecttopiclist.size() > 0) {
            topicCount.setText(String.format(mContext.getString(R.string.total_topics), String.valueOf(mDetailModel.collecttopiclist.size())));
            //最多显示四个话题
            List list = new ArrayList<>();
            // Caps the grid at four items, e.g. 6 topics shows the first 4 while the header still
            // reports 6.
            if (mDetailModel.collecttopiclist.size() > 4) {
                for (int i = 0; i < 4; i++) {
                    list.add(mDetailModel.collecttopiclist.get(i));
                }
            } else {
                list.addAll(mDetailModel.collecttopiclist);
            }
            adapter.setData(list);
        }
        return this;
    }

    /**
     * Shared by both cover sections; built once in init.
     */
    private DisplayImageOptions options2;

    /**
     * 作品封面赋值数据及显示设置
     */
    private void setCollectWorksData(ImageView img, TextView tv, int i) {
        // Visibility is reset because an earlier update with fewer items may have hidden this slot
        // through hideSlot.
        img.setVisibility(View.VISIBLE);
        tv.setVisibility(View.VISIBLE);
        // Callers only pass indices below the list size, so get(i) stays in range.
        ImageLoader.getInstance().displayImage(mDetailModel.workslist.get(i).coverurl, img, options2, null);
        tv.setText(mDetailModel.workslist.get(i).bigbook_name);
    }

    /**
     * INVISIBLE rather than GONE keeps the slot's space, so the remaining covers stay in their
     * column positions.
     */
    private void hideSlot(ImageView img, TextView tv) {
        img.setVisibility(View.INVISIBLE);
        tv.setVisibility(View.INVISIBLE);
    }

    /**
     * Same as setCollectWorksData but reads collectcomiclist and its name field.
     */
    private void setCollectCommicData(ImageView img, TextView tv, int i) {
        img.setVisibility(View.VISIBLE);
        tv.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(mDetailModel.collectcomiclist.get(i).coverurl, img, options2, null);
        tv.setText(mDetailModel.collectcomiclist.get(i).name);
    }

    /**
     * 从当前界面点击作品封面时发生的click事件
     */
    View.OnClickListener view1_coverImgListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Enter and exit calls bracket the click for the tracing agent; the exit call is the
            // last statement.
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // If the tapped view matches none of the three cover ids, both ids stay empty strings.
            String bigBookId ="";
            String bookstoreId ="";
            // Each cover id maps to a fixed list index from 0 to 2. The slot is only filled, and
            // made visible, when the list has that many items.
            if (view.getId() == R.id.talent_smailCoverImg1) {
                bigBookId = mDetailModel.workslist.get(0).bigbook_id;
                bookstoreId = mDetailModel.workslist.get(0).bookstore_id;
            } else if (view.getId() == R.id.talent_smailCoverImg2) {
                bigBookId = mDetailModel.workslist.get(1).bigbook_id;
                bookstoreId = mDetailModel.workslist.get(1).bookstore_id;
            } else if (view.getId() == R.id.talent_smailCoverImg3) {
                bigBookId = mDetailModel.workslist.get(2).bigbook_id;
                bookstoreId = mDetailModel.workslist.get(2).bookstore_id;
            }
            //收藏的漫画   作者$__$收藏+position
            //作品           作者$__$作品
            BookDetailExposure exposure =new BookDetailExposure(bigBookId,bookstoreId,"\u4f5c\u8005$__$\u4f5c\u54c1",0);
            BookDetailActivity.start(mContext,exposure);
            NBSEventTraceEngine.onClickEventExit();
        }

    };

    View.OnClickListener view2_coverImgListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // Records which cover was tapped, from 0 to 2, and passes it to the exposure along
            // with the ids.
            int position=0;
            String bigBookId ="";
            String bookstoreId ="";

            if (view.getId() == R.id.talent_smailCoverImg21) {
                bigBookId = mDetailModel.collectcomiclist.get(0).bigbookid;
                bookstoreId =mDetailModel.collectcomiclist.get(0).bookstore_id;
                position=0;
            } else if (view.getId() == R.id.talent_smailCoverImg22) {
                bigBookId = mDetailModel.collectcomiclist.get(1).bigbookid;
                bookstoreId =mDetailModel.collectcomiclist.get(1).bookstore_id;
                position=1;

            } else if (view.getId() == R.id.talent_smailCoverImg23) {
                bigBookId = mDetailModel.collectcomiclist.get(2).bigbookid;
                bookstoreId =mDetailModel.collectcomiclist.get(2).bookstore_id;
                position=2;

            }
            //收藏的漫画   作者$__$收藏+position
            //作品           作者$__$作品
            String structure = (mDetailModel.workslist != null && mDetailModel.workslist.size() > 0) ? "\u4f5c\u8005$__$\u6536\u85cf" :
                    "\u6211\u7684$__$\u6536\u85cf";
            BookDetailExposure exposure = new BookDetailExposure(bigBookId, bookstoreId,structure, position);
            BookDetailActivity.start(mContext,exposure);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        Intent intent;
        // Cases are the three section header containers registered in the init methods.
        switch (view.getId()) {
            case R.id.collectView:
                intent = new Intent(mContext, CollectListActivity.class);
                Bundle bundle = new Bundle();
                // The receiving list activity gets type 2 here and type 1 for works; the topic
                // case sends no type.
                intent.putExtra("type", 2);
                // The list is handed over through DataHolder rather than intent extras and saved
                // before startActivity so the new screen can retrieve it. Keys are case-sensitive:
                // "collectList", "topicList" and "workslist".
                DataHolder.getInstance().save("collectList", mDetailModel.collectcomiclist);
                bundle.putString("title", mDetailModel.screenname);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                break;
            case R.id.topicView:
                intent = new Intent(mContext, CommunityListActivity.class);
                bundle = new Bundle();
                DataHolder.getInstance().save("topicList", mDetailModel.collecttopiclist);
                bundle.putString("title", mDetailModel.screenname);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                break;
            case R.id.worksView:
                intent = new Intent(mContext, CollectListActivity.class);
                intent.putExtra("type", 1);
                bundle = new Bundle();
                bundle.putString("title", mDetailModel.screenname);
                intent.putExtras(bundle);
                DataHolder.getInstance().save("workslist", mDetailModel.workslist);
                mContext.startActivity(intent);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 数据保存对象
     */
    public static class DataHolder {
        //单例
        private static final DataHolder holder = new DataHolder();

        //数据存储（弱引用）
        Map<String, WeakReference<Object>> data = new HashMap<String, WeakReference<Object>>();

        /**
         * 保存数据
         */
        void save(String id, Object object) {
            // The list is held only weakly, so it can be collected once nothing else refers to it.
            // Saving again under the same key replaces the earlier entry.
            data.put(id, new WeakReference<Object>(object));

        }

        /**
         * 提取数据
         */
        public Object retrieve(String id) {
            WeakReference<Object> objectWeakReference = data.get(id);
            // Returns null both for a key never saved and for a list that has already been
            // collected.
            return objectWeakReference != null ? objectWeakReference.get() : null;
        }

        /**
         * 获取对象实例 静态
         */
        public static DataHolder getInstance() {
            // Created eagerly with the class, so every caller shares one map.
            return holder;
        }

    }

}
