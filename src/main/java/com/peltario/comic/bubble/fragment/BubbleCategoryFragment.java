/*
 * Shows the titles of bubble stories read, stored as a JSON array string in shared preferences.
 * addHistory and readHistory are static, so other screens can record a read without an instance.
 * The page reloads the list on every resume and empties both the store and the list when an
 * activity started with REQUEST_CODE returns RESULT_OK.
 */
package com.peltario.comic.bubble.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peltario.comic.bubble.R;
import com.peltario.comic.compoents.BubbleTabPage;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The bubble stories read, newest first; the home's rubbish button (REQUEST_CODE, RESULT_OK)
 * clears them.
 */
public class BubbleCategoryFragment extends Fragment implements BubbleTabPage<String> {

    public static final int REQUEST_CODE = 1001;

    private static final String PREFS = "bubble_history";
    private static final String KEY = "titles";

    /**
     * Backing list of the adapter; it is refilled in place, never replaced, so the adapter keeps
     * seeing it.
     */
    private final List<String> titles = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private String uid;

    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }

    /** Puts a story at the top of the history (once). */
    public static void addHistory(Context context, String title) {
        List<String> history = readHistory(context);
        // Removing first and then inserting at 0 keeps each title once and moves it to the front:
        // history [B, A] plus A becomes [A, B].
        history.remove(title);
        history.add(0, title);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY, new JSONArray(history).toString()).apply();
    }

    public static List<String> readHistory(Context context) {
        List<String> history = new ArrayList<String>();
        try {
            // With nothing stored, the default "[]" yields an empty list.
            JSONArray array = new JSONArray(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                history.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Malformed stored text yields an empty list rather than a partial one.
            history.clear();
        }
        return history;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bubble_list, container, false);
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, titles);
        ((ListView) view.findViewById(R.id.bubbleList_list)).setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        titles.clear();
        // Reloaded on each resume, so reads recorded while the page was hidden show up.
        titles.addAll(readHistory(getContext()));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The context check skips the clear while the fragment is detached.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && getContext() != null) {
            // Removing the key makes readHistory fall back to an empty list.
            getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY).apply();
            titles.clear();
            // The adapter is null if the view was never created.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
