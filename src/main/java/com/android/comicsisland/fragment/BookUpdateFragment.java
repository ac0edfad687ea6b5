/*
 * Lists one weekday's updated comics as "name  last part" rows and opens BookDetailActivity with
 * the tapped comic's id. onCreateView builds the list and adapter and then calls loadBooks, which
 * sends the "date" argument as "weekday". The success callback fills bookIds and the adapter in
 * the same loop, so a row's position is also its id's index. Failures are ignored, and the list
 * stays as it was.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.http.AbstractCallback;
import com.android.comicsisland.http.HttpClient;
import com.android.comicsisland.http.RequestParams;
import com.android.comicsisland.utils.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of UpdateActivity's week: the comics updated on that day (argument "date", the weekday
 * 0-6), each opening its detail.
 */
public class BookUpdateFragment extends Fragment {
    /**
     * Each page has its own client and sends its own request.
     */
    private final HttpClient httpClient = new HttpClient();
    /**
     * Kept parallel to the adapter's rows: entry i is the bigbookid of row i, and the click
     * listener depends on that.
     */
    private final List<String> bookIds = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                // position indexes bookIds directly, which holds only because both lists are
                // filled in the same loop.
                intent.putExtra("bigBookId", bookIds.get(position));
                startActivity(intent);
            }
        });
        loadBooks();
        return listView;
    }

    private void loadBooks() {
        RequestParams params = new RequestParams();
        // Without arguments the weekday is sent as an empty string; with arguments but no "date"
        // key, getString gives null.
        params.put("weekday", getArguments() == null ? "" : getArguments().getString("date"));
        httpClient.get(getActivity(), AppConfig.BASE_URL + "comic/updatelist", params, new AbstractCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray books = new JSONObject(result).getJSONArray("info");
                    // Both lists are cleared only after info parses as an array, so a bad reply
                    // keeps the old rows. A failure on a later item leaves the lists partly filled
                    // but still aligned.
                    bookIds.clear();
                    adapter.clear();
                    for (int i = 0; i < books.length(); i++) {
                        JSONObject book = books.getJSONObject(i);
                        bookIds.add(book.optString("bigbookid"));
                        // Two spaces separate the name from the last part; optString gives an
                        // empty string for a missing field.
                        adapter.add(book.optString("bigbookname") + "  " + book.optString("lastpartname"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
            }
        });
    }
}
