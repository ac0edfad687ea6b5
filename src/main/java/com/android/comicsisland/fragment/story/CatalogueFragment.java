/*
 * Fetches the book's chapters through GlobalStoryApi, but only once book data is set and the list
 * is still empty. It passes the chapters to StoryCollectDbOperator.insertStoryChapters, shows
 * their names and tells a listening activity. Loading starts from onDataChanged, which
 * firstResumeVisible also calls. A tapped row goes to KingReaderActivity.start with that chapter
 * and the whole chapter list.
 */
package com.android.comicsisland.fragment.story;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.story.KingReaderActivity;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.bean.story.StoryPartBean;
import com.android.comicsisland.fragment.StoryTabFragment;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.story.db.StoryCollectDbOperator;

import java.util.ArrayList;
import java.util.List;

/**
 * The novel detail's catalogue tab: the chapters, kept in the database for the reader; a chapter
 * tapped opens the reader there.
 */
public class CatalogueFragment extends StoryTabFragment<StoryBean> {

    /** Told the chapters once they are loaded. */
    public interface CatalogueListener {
        /**
         * Called with the fragment's own parts list, not a copy, so a later load changes what the
         * listener holds.
         */
        void onPartsLoaded(List<StoryPartBean> partBeans);
    }

    private ListView listView;
    /**
     * parts and names are refilled together in showParts, so row i is chapter i; the click handler
     * relies on this.
     */
    private final List<StoryPartBean> parts = new ArrayList<StoryPartBean>();
    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_story_catalogue, container, false);
        listView = (ListView) view.findViewById(R.id.storyCatalogue_list);
        // The adapter reads names directly, so notifyDataSetChanged must follow every change to
        // names.
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StoryPartBean part = parts.get(position);
                // Passes the chapter's vid as a string and its oid as is, together with all the
                // chapters.
                KingReaderActivity.start(getActivity(), data.bid, data, String.valueOf(part.getVid()), part.getOid(), null, parts);
            }
        });
        return view;
    }

    @Override
    protected void onDataChanged() {
        // Loads only while nothing has been loaded yet, so later data changes do not fetch the
        // catalogue again.
        if (parts.isEmpty()) {
            loadCatalogue();
        }
    }

    @Override
    public void firstResumeVisible() {
        onDataChanged();
    }

    public void loadCatalogue() {
        // With no book yet nothing is fetched. Because parts stays empty, the next onDataChanged
        // tries again.
        if (data == null) {
            return;
        }
        // Requests only page 1, of StoryPartBean.PAGE_SIZE chapters.
        GlobalStoryApi.instance().init(getActivity()).getService().getBookVolumes(data.bid, 1, StoryPartBean.PAGE_SIZE, new StoryRemoteCallBack() {
            @Override
            public void onSuccess(Object result) {
                showParts((List<StoryPartBean>) result);
            }

            @Override
            public void onError(StoryRemoteResult.Error error) {
            }
        });
    }

    private void showParts(List<StoryPartBean> result) {
        // A null result, or one that arrives after the fragment has left its activity, is dropped.
        if (result == null || getActivity() == null) {
            return;
        }
        // The chapters are handed to the database helper before they are shown.
        StoryCollectDbOperator.insertStoryChapters(GlobalStoryApi.instance().getDbo(), result, true);
        parts.clear();
        parts.addAll(result);
        names.clear();
        for (StoryPartBean part : result) {
            names.add(part.getVn());
        }
        adapter.notifyDataSetChanged();
        // Only an activity that implements CatalogueListener is told.
        if (getActivity() instanceof CatalogueListener) {
            ((CatalogueListener) getActivity()).onPartsLoaded(parts);
        }
    }
}
