package com.peltario.comic.bubble.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.peltario.comic.bubble.BubbleSectionDetailActivity;
import com.peltario.comic.bubble.R;
import com.peltario.comic.bubble.util.BubbleApi;
import com.peltario.comic.compoents.BubbleTabPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The bubble story categories; one tapped opens its stories.
 */
public class BubbleCategoryFragment2 extends Fragment implements BubbleTabPage<String> {

    /** A bubble story category. */
    public static class BubbleCategory {
        public String id;
        public String name;
    }

    private final List<BubbleCategory> categories = new ArrayList<BubbleCategory>();
    private final List<String> names = new ArrayList<String>();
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
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BubbleCategory category = categories.get(position);
                Intent intent = new Intent(view.getContext(), BubbleSectionDetailActivity.class);
                intent.putExtra("categoryid", category.id);
                intent.putExtra("uid", uid);
                intent.putExtra("title", category.name);
                startActivity(intent);
            }
        });
        BubbleApi.get(getContext(), BubbleApi.BASE_URL + "categories", new TypeToken<List<BubbleCategory>>() {}.getType(),
                new BubbleApi.Callback<List<BubbleCategory>>() {
                    @Override
                    public void onResult(List<BubbleCategory> data) {
                        if (data == null) {
                            return;
                        }
                        categories.clear();
                        categories.addAll(data);
                        names.clear();
                        for (BubbleCategory category : data) {
                            names.add(category.name);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
        return view;
    }
}
