/*
 * Shows a vertical list of story category groups fetched from the remote story service, filtered
 * by a group name chosen from a drop-down grid. onCreate builds the views and then requests the
 * default group, whose name is empty. Picking a grid entry clears the list, stores the new name in
 * groupCategoryName and requests again. Each reply is checked against groupCategoryName, so a
 * reply for an earlier choice is dropped. Tapping a row opens StoryListDetailActivity with that
 * row's cv value, and a footer appears once the list is scrolled to its end.
 */
package com.android.comicsisland.activity.story;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.adapter.story.StoryListAdapter;
import com.android.comicsisland.adapter.story.SortMenuAdapter;
import com.android.comicsisland.bean.story.StoryCategoryAsBean;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.utils.NetworkSettingUtil;
import com.peltario.comic.compoents.widget.MultiStateView;
import com.quadelia.hfrecyleviewlib.listener.OnItemClickListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Arrays;
import java.util.List;

public class StoryListActivity extends BaseActivity {

    private RecyclerView listRecycler;
    private StoryListAdapter categoryAdapter;
    private View footerView;
    private TextView menuText;
    private ImageView menuIcon;
    private MultiStateView stateView;

    private PopupWindow sortPopup;
    private GridView sortGrid;
    private SortMenuAdapter sortAdapter;

    /**
     * Request type passed unchanged on every load; nothing in this class reassigns it.
     */
    private String filterType = "rembook";
    /**
     * Currently selected group filter, where empty means the first title was chosen. The load
     * callback also reads it to discard stale replies.
     */
    private String groupCategoryName = "";
    /**
     * Menu labels in grid order. Index 0 maps to an empty filter; every other index is sent as the
     * filter text itself.
     */
    private String[] titles = {"全部书单", "爽文", "重口", "悬疑", "YY", "名家", "榜单", "精选", "女强"};
    /**
     * Adapter index of the last visible row. onScrolled keeps it current, and it is read when
     * scrolling stops; it is reset to 0 on each new group choice.
     */
    private int lastVisiblePosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_list);
        initViews();
        // initViews must run first because the load callback writes into categoryAdapter and
        // stateView.
        loadCategories(filterType, groupCategoryName);
    }

    private void initViews() {
        findViewById(R.id.story_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        //分类
        sortAdapter = new SortMenuAdapter(this, Arrays.asList(titles));
        View popuplayout = LayoutInflater.from(StoryListActivity.this).inflate(R.layout.popuplayout, null);
        // The popup is full width and as tall as its grid. Wherever this class dismisses it, the
        // arrow icon is also set back to down, so the icon stays in step with visibility.
        sortPopup = new PopupWindow(popuplayout);
        sortPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        sortPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        menuIcon = (ImageView) findViewById(R.id.menu_iv);
        sortGrid = (GridView) popuplayout.findViewById(R.id.grid_view);
        sortGrid.setAdapter(sortAdapter);
        menuText = (TextView) findViewById(R.id.menu);
        findViewById(R.id.menu_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Toggles the popup: the icon shows up while it is open and down while it is
                // closed.
                if (sortPopup.isShowing()) {
                    sortPopup.dismiss();
                    menuIcon.setBackgroundResource(R.drawable.down);
                } else {
                    // 显示PopupWindow
                    showSortPopup();
                    menuIcon.setBackgroundResource(R.drawable.up);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        listRecycler = (RecyclerView) findViewById(R.id.story_list_recy);
        categoryAdapter = new StoryListAdapter(R.layout.story_list_item);
        categoryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void OnItemClick(View parent, int position) {
                Intent intent = new Intent(StoryListActivity.this, StoryListDetailActivity.class);
                // Converts the adapter position with getDataPosition before reading the item, then
                // sends the item's cv under the key that StoryListDetailActivity reads at start.
                intent.putExtra(StoryListDetailActivity.CATEGORY_EXTRA_KEY, categoryAdapter.getItem(categoryAdapter.getDataPosition(position)).cv);
                startActivity(intent);
            }
        });

        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        lm.setSmoothScrollbarEnabled(true);
        lm.setAutoMeasureEnabled(true);
        listRecycler.setLayoutManager(lm);
        listRecycler.setHasFixedSize(true);
        listRecycler.setAdapter(categoryAdapter);

        listRecycler.addOnScrollListener(scrollListener);

        // The footer is added hidden and is shown only by the scroll listener once the last row is
        // reached.
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_shelf, null);
        footerView.findViewById(R.id.rootView).setBackgroundColor(this.getResources().getColor(R.color.white));
        categoryAdapter.addFooterView(footerView);
        categoryAdapter.getFooterView().setVisibility(View.GONE);
        stateView = (MultiStateView) findViewById(R.id.story_list_stateView);
    }

    private void showSortPopup() {
        // The grid listener is set each time the popup opens, replacing the previous one, so only
        // one listener is ever attached.
        sortGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                sortAdapter.setSelectedPosition(position);
                // Example: tapping index 3 sets the filter and the label both to titles[3]. Index
                // 0 sets an empty filter but still shows titles[0] as the label.
                if (position == 0)
                    groupCategoryName = "";
                else
                    groupCategoryName = titles[position];

                sortPopup.dismiss();
                menuIcon.setBackgroundResource(R.drawable.down);
                // Rows, footer and scroll position are reset before the request, so the new group
                // starts from an empty list. An empty adapter also lets showErrorState show the
                // error view if this load fails.
                categoryAdapter.clearData();
                categoryAdapter.getFooterView().setVisibility(View.GONE);
                menuText.setText(titles[position]);
                lastVisiblePosition = 0;
                loadCategories(filterType, groupCategoryName);
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        sortPopup.showAsDropDown(menuText);
    }

    private void loadCategories(String type, String category) {
        GlobalStoryApi.instance().init(this).getService().getGroupCategory(type, category, new StoryRemoteCallBack() {
            @Override
            public void onSuccess(Object result) {
                // If the user picked another group before this reply arrived, the reply is
                // ignored. Example: requesting "" and then picking titles[1] leaves
                // groupCategoryName at titles[1], so the reply for "" is dropped.
                if (!category.equals(groupCategoryName)) {
                    return;
                }
                List<StoryCategoryAsBean> categories = (List<StoryCategoryAsBean>) result;
                updateList(categories);
            }

            public void updateList(List<StoryCategoryAsBean> categories) {
                // The list is replaced rather than appended to, and the state view switches to
                // content even for an empty result.
                categoryAdapter.setData(categories);
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
            }

            @Override
            public void onError(StoryRemoteResult.Error error) {
                showErrorState();
            }
        });
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = listRecycler.getLayoutManager();
            // The cast holds because initViews installs a LinearLayoutManager.
            lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Last adapter index. When it equals the last visible position after scrolling
                // stops, the end has been reached and the footer is revealed; it then stays
                // visible until a new group is chosen.
                int totalItemCount = categoryAdapter.getItemCount() - 1;
                if (lastVisiblePosition == totalItemCount) {
                    categoryAdapter.getFooterView().setVisibility(View.VISIBLE);
                }
            }
        }
    };

    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Retries with the filter that is currently selected.
            loadCategories(filterType, groupCategoryName);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    View.OnClickListener checkConnectedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            NetworkSettingUtil.openNetworkSettings(StoryListActivity.this);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    public void showErrorState() {
        // The error view replaces the list only when no rows are loaded; a failure while rows are
        // showing leaves the list as it is. The retry and network-settings buttons are wired each
        // time the error view is shown.
        if (listRecycler != null && categoryAdapter.getDataCount() == 0) {
            stateView.setViewState(MultiStateView.ViewState.ERROR);
            stateView.findViewById(R.id.repeat).setOnClickListener(retryClickListener);
            stateView.findViewById(R.id.checkConnected).setOnClickListener(checkConnectedClickListener);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup and leaves the screen only when no popup is showing.
        if (sortPopup.isShowing()) {
            sortPopup.dismiss();
            menuIcon.setBackgroundResource(R.drawable.down);
        } else {
            super.onBackPressed();
        }
    }
}
