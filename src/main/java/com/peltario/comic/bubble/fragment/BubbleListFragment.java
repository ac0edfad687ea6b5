package com.peltario.comic.bubble.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.peltario.comic.bubble.R;
import com.peltario.comic.bubble.util.BubbleApi;
import com.peltario.comic.compoents.BubbleTabPage;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The bubble stories of a category or special list (arguments categoryid, specialId, uid, type);
 * a story tapped goes into the reading history.
 */
public class BubbleListFragment extends Fragment implements BubbleTabPage<String> {

    /** A bubble story as listed. */
    public static class BubbleStory {
        public String id;
        public String title;
        public String intro;
        public String cover;
    }

    private final List<BubbleStory> stories = new ArrayList<BubbleStory>();
    private final List<String> titles = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private String uid;

    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bubble_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.bubbleList_list);
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, titles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BubbleCategoryFragment.addHistory(view.getContext(), stories.get(position).title);
            }
        });
        load();
        return view;
    }

    private void load() {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String url;
        try {
            url = BubbleApi.BASE_URL + "list?categoryid=" + URLEncoder.encode(args.getString("categoryid", ""), "UTF-8")
                    + "&specialid=" + URLEncoder.encode(args.getString("specialId", ""), "UTF-8")
                    + "&type=" + args.getString("type", "");
        } catch (java.io.UnsupportedEncodingException e) {
            return;
        }
        BubbleApi.get(getContext(), url, new TypeToken<List<BubbleStory>>() {}.getType(), new BubbleApi.Callback<List<BubbleStory>>() {
            @Override
            public void onResult(List<BubbleStory> data) {
                if (data == null || adapter == null) {
                    return;
                }
                stories.clear();
                stories.addAll(data);
                titles.clear();
                for (BubbleStory story : data) {
                    titles.add(story.title);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
