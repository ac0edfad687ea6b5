/*
 * Lists other novels by the author named in the arguments, found through the story service's
 * search, and leaves out the title equal to bigbook_name. names and ids are parallel lists, filled
 * and cleared together in the search callback. The adapter wraps names itself, so
 * notifyDataSetChanged shows the new titles, and a tap uses its position to find the book id in
 * ids.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.comicsisland.activity.story.StoryDetailActivity;
import com.android.comicsisland.bean.BookDetailExposure;
import com.android.comicsisland.bean.story.SearchStoryResultBean;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommend tab of the light novel detail screen: other novels of the same author (arguments
 * bigBookId, bigbook_name, bigbook_author); one tapped opens its detail.
 */
public class RecommendFragment extends Fragment {

    /**
     * Index i here and in ids describe the same book, which is how a tapped row finds its id.
     */
    private final List<String> names = new ArrayList<String>();
    private final List<Integer> ids = new ArrayList<Integer>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_novel_tab, container, false);
        ListView listView = (ListView) view.findViewById(R.id.novelTab_list);
        // The adapter wraps the names list itself, so clearing or adding to names shows after
        // notifyDataSetChanged without a new adapter.
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes ids directly, which holds only because names and ids are
                // always changed together.
                StoryDetailActivity.start(getActivity(), new BookDetailExposure(String.valueOf(ids.get(position)), "", position));
            }
        });
        loadRecommends();
        return view;
    }

    private void loadRecommends() {
        Bundle args = getArguments();
        final String author = args == null ? null : args.getString("bigbook_author");
        final String name = args == null ? null : args.getString("bigbook_name");
        // A missing arguments bundle or an empty author ends here without a search, and the list
        // stays empty.
        if (TextUtils.isEmpty(author)) {
            return;
        }
        GlobalStoryApi.instance().init(getActivity()).getService().getSearchBookResult(author, 1, 10,
                new StoryRemoteCallBack<SearchStoryResultBean>() {
                    @Override
                    public void onSuccess(SearchStoryResultBean result) {
                        // A result with no data or no blur list keeps whatever the list showed
                        // before.
                        if (result.data == null || result.data.blur == null) {
                            return;
                        }
                        // Both lists are cleared before refilling, so a repeated load replaces the
                        // titles instead of appending duplicates.
                        names.clear();
                        ids.clear();
                        for (SearchStoryResultBean.DataBean.BlurBean book : result.data.blur) {
                            // Drops the current book by exact title match. TextUtils.equals treats
                            // two nulls as equal, so a null name also drops titles whose bn is
                            // null.
                            if (!TextUtils.equals(name, book.bn)) {
                                names.add(book.bn);
                                ids.add(book.bid);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(StoryRemoteResult.Error error) {
                    }
                });
    }
}
