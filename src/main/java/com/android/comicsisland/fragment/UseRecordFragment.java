/*
 * Supplies PutRecordFragment with the spending-record path and the text of each row, and each time
 * records are shown it makes the rows tappable. A tap turns that record's "details" array into
 * PayProductLine objects and hands them to PayRecordDetailActivity. A record without details opens
 * nothing.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.comicsisland.activity.PayRecordDetailActivity;
import com.android.comicsisland.bean.PayProductLine;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The signed-in user's spending records (comic/consumerecord); a record of several chapters opens
 * their list (PayRecordDetailActivity).
 */
public class UseRecordFragment extends PutRecordFragment implements AdapterView.OnItemClickListener {

    public static UseRecordFragment newInstance() {
        return new UseRecordFragment();
    }

    @Override
    protected String recordPath() {
        return "comic/consumerecord";
    }

    @Override
    protected String recordText(JSONObject record) {
        // Joins three fields with two spaces. For example, createdtime "x", bookname "Book" and
        // amount "30" give "x  Book  30". A missing field becomes an empty string through
        // optString.
        return record.optString("createdtime") + "  " + record.optString("bookname") + "  " + record.optString("amount");
    }

    @Override
    protected void showRecords(String info) {
        super.showRecords(info);
        // Set after the base has shown the records, so a tap reaches onItemClick, which reads the
        // same records list by position.
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONArray chapters = records.get(position).optJSONArray("details");
        // A record with no "details" array, or with an empty one, opens nothing.
        if (chapters == null || chapters.length() == 0) {
            return;
        }
        ArrayList<PayProductLine> lines = new ArrayList<PayProductLine>();
        for (int i = 0; i < chapters.length(); i++) {
            PayProductLine line = new PayProductLine();
            // Every line repeats the record's book name; only the chapter name differs.
            line.bookname = records.get(position).optString("bookname");
            line.chaptername = chapters.optJSONObject(i).optString("chaptername");
            lines.add(line);
        }
        Bundle bundle = new Bundle();
        // The list goes as a Serializable under "list" inside a Bundle that travels under the
        // "bundle" extra, so the receiver must read both keys.
        bundle.putSerializable("list", lines);
        startActivity(new Intent(getActivity(), PayRecordDetailActivity.class).putExtra("bundle", bundle));
    }
}
