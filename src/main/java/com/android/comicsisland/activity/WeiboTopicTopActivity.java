/*
 * Shows a blog's topics as a tappable list, and the action a tap takes depends on the "type"
 * extra. With "2", a tap removes that topic from the blog. With "3", a tap pins the topic, or
 * unpins it if it is already pinned. onCreate reads the blog id, the type and the matching
 * TopicBean list from the intent, and initViews turns that list into RecommendTopicBean rows for
 * TopicAdapter. A row tap calls ApiClient.updateBlogTopic, and only a response whose "code" is
 * "200" shows a toast, posts a BlogEvent on the default EventBus with the blog id, an event number
 * and the topic id, and then finishes.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.comicsisland.bean.RecommendTopicBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class WeiboTopicTopActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView topicRecyclerView;
    private TopicAdapter topicAdapter;
    private TextView cancelView;
    private View emptyView;
    /**
     * Rows the adapter displays; initViews fills this once from whichever source list matches the
     * type.
     */
    private List<RecommendTopicBean> recommendTopics = new ArrayList<>();
    /**
     * Starts empty, so initViews loops zero times when the extra is absent or the type is not "2".
     */
    private ArrayList<TopicBean> removeTopics = new ArrayList<>();
    /**
     * Starts empty, so initViews loops zero times when the extra is absent or the type is not "3".
     */
    private ArrayList<TopicBean> topTopics = new ArrayList<>();
    private String blogId;
    private String topicType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStatusBarEnabled(false);
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_weibo_topic_top);
        // A touch outside the window also closes the screen, in addition to the cancel and
        // backdrop clicks.
        setFinishOnTouchOutside(true);
        blogId = getIntent().getStringExtra("blogId");
        topicType = getIntent().getStringExtra("type");
        // Only the list matching the type is read from the intent; the other list keeps its empty
        // default.
        if (topicType.equals("2") && getIntent().getSerializableExtra("removeTopics") != null) {
            removeTopics = (ArrayList<TopicBean>) getIntent().getSerializableExtra("removeTopics");
        }
        if (topicType.equals("3") && getIntent().getSerializableExtra("topTopics") != null) {
            topTopics = (ArrayList<TopicBean>) getIntent().getSerializableExtra("topTopics");
        }
        initViews();
    }

    /*****
     * 友盟统计方法
     ***/
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /*****
     * 友盟统计方法
     ***/
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        topicRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        topicRecyclerView.setLayoutManager(linearLayoutManager);
        if (topicType.equals("2")) {
            for (int i = 0; i < removeTopics.size(); i++) {
                // Appending "" makes the label a String; if topiccontent is null, the row reads
                // "null".
                recommendTopics.add(new RecommendTopicBean(removeTopics.get(i).topicid, removeTopics.get(i).topiccontent + ""));
            }
        }
        if (topicType.equals("3")) {
            for (int i = 0; i < topTopics.size(); i++) {
                // Each row keeps isTop, so a tap can tell whether to pin or unpin that topic.
                recommendTopics.add(new RecommendTopicBean(topTopics.get(i).topicid, (topTopics.get(i).isTop ? "" : "") + topTopics.get(i).topiccontent, topTopics.get(i).isTop));
            }
        }
        // The adapter keeps this same list instance and nothing calls notify afterwards, so the
        // list must be complete before setAdapter.
        topicAdapter = new TopicAdapter(recommendTopics);
        topicRecyclerView.setAdapter(topicAdapter);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        emptyView = findViewById(R.id.empty_view);

        cancelView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
    }

    /**
     * Binds each RecommendTopicBean to one TextView row, and each row's click starts the server
     * call for the current type.
     */
    class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {
        private List<RecommendTopicBean> topics;

        private TopicAdapter(List<RecommendTopicBean> topics) {
            this.topics = topics;
        }

        @Override
        public TopicViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false, so the RecyclerView supplies the layout params and attaches
            // the row itself.
            View view = LayoutInflater.from(WeiboTopicTopActivity.this).inflate(R.layout.recycle_topic_top_item, viewGroup, false);
            TopicViewHolder topicViewHolder = new TopicViewHolder(view);
            topicViewHolder.textView = (TextView) view.findViewById(R.id.text);
            return topicViewHolder;
        }

        @Override
        public void onBindViewHolder(TopicViewHolder topicViewHolder, int i) {
            // The final bean is captured by the listener, and the listener is replaced on every
            // bind, so a recycled holder acts on the row it currently shows.
            final RecommendTopicBean topic = topics.get(i);
            topicViewHolder.textView.setText(topic.content);
            topicViewHolder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // For any type other than "2" or "3", a tap does nothing.
                    if (topicType.equals("2")) {
                        removeTopic(topic.id);
                    } else if (topicType.equals("3")) {
                        // A pinned row sends "4" and an unpinned row sends "3"; for example, isTop
                        // true sends "4", and on success setTopicTop posts event 14.
                        setTopicTop(topic.id, topic.isTop ? "4" : "3");
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        @Override
        public int getItemCount() {
            return topics == null ? 0 : topics.size();
        }

        /**
         * RecyclerView.ViewHolder  实现
         */
        public class TopicViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            public TopicViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Sends the given type for the topic; on a "200" code, type "3" posts event 12 and any other
     * type posts event 14, each with its own toast, and then the screen closes.
     */
    private void setTopicTop(final String topicId, final String type) {
        ApiClient.updateBlogTopic(this, topicId, type, blogId, new ResponseCallback() {

            @Override
            public void onResponseSuc(String content) {
                // An exception while reading the response is swallowed, which leaves the screen
                // open.
                try {
                    if (content != null) {
                        if (TextUtils.equals(JsonUtils.getValue(content, "code"), "200")) {
                            if (type.equals("3")) {
                                ToastUtils.show(WeiboTopicTopActivity.this, "置顶话题成功");
                                EventBus.getDefault().post(new BlogEvent(blogId, 12, topicId));
                            } else {
                                ToastUtils.show(WeiboTopicTopActivity.this, "取消置顶话题成功");
                                EventBus.getDefault().post(new BlogEvent(blogId, 14, topicId));
                            }
                            WeiboTopicTopActivity.this.finish();
                        }
                    }
                } catch (Exception ex) {

                }
            }

            @Override
            public void onResponseFail(Throwable error, String content) {

            }
        });
    }

    /**
     * Always sends type "2"; on a "200" code it posts event 13 with the topic id and closes the
     * screen.
     */
    private void removeTopic(final String topicId) {
        ApiClient.updateBlogTopic(this, topicId, "2", blogId, new ResponseCallback() {

            @Override
            public void onResponseSuc(String content) {
                try {
                    if (content != null) {
                        if (TextUtils.equals(JsonUtils.getValue(content, "code"), "200")) {
                            ToastUtils.show(WeiboTopicTopActivity.this, "移除话题成功");
                            EventBus.getDefault().post(new BlogEvent(blogId, 13, topicId));
                            WeiboTopicTopActivity.this.finish();
                        }
                    }
                } catch (Exception ex) {

                }
            }

            @Override
            public void onResponseFail(Throwable error, String content) {

            }
        });
    }

    /**
     * The cancel text and the backdrop both just close the screen.
     */
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.tv_cancel:
            case R.id.empty_view:
                finish();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
