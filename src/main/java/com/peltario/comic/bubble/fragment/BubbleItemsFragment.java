package com.peltario.comic.bubble.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peltario.comic.bubble.R;
import com.peltario.comic.bubble.util.BubbleApi;
import com.peltario.comic.compoents.BubbleTabPage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A bubble page listing the items the bubble service answers an address with, one label a row;
 * a subclass says the address, the items' type, an item's label and what a tap does.
 */
public abstract class BubbleItemsFragment<T> extends Fragment implements BubbleTabPage<String> {

    private final List<T> items = new ArrayList<T>();
    private final List<String> labels = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    protected String uid;

    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }

    /** The address the items are read from; null when it can't be made (nothing is then loaded). */
    protected abstract String itemsUrl();

    /** The type of the list of items the answer holds. */
    protected abstract Type itemsType();

    /** The row shown for an item. */
    protected abstract String itemLabel(T item);

    /** What a tap on an item does. */
    protected abstract void onItemTap(View view, T item);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bubble_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.bubbleList_list);
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, labels);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemTap(view, items.get(position));
            }
        });
        String url = itemsUrl();
        if (url != null) {
            BubbleApi.get(getContext(), url, itemsType(), new BubbleApi.Callback<List<T>>() {
                @Override
                public void onResult(List<T> data) {
                    if (data == null || adapter == null) {
                        return;
                    }
                    items.clear();
                    items.addAll(data);
                    labels.clear();
                    for (T item : data) {
                        labels.add(itemLabel(item));
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
        return view;
    }
}
