/*
 * Loads the signed-in user's records of one type from the server and lists one text line per
 * record. onCreateView wires the list and its empty view, then loadRecords posts the user id and
 * recordType() to recordPath(). The reply's "info" array goes to showRecords, which fills records
 * and the lines in step and swaps in a new adapter. recordPath, recordType and recordText are the
 * hooks a subclass overrides, as PutRecordFragment2 does to ask for "ticket" records.
 */
package com.android.comicsisland.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.net.HttpRequest;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's top-up records (what was bought, how much, when), newest first, as the server
 * keeps them (comic/depositrecord). The record type says which balance: "daodan" here.
 */
public class PutRecordFragment extends Fragment {

    protected ListView listView;
    protected TextView emptyView;
    /**
     * Parsed records in list order, so the record at index i belongs to the line at row i;
     * refilled on each reply.
     */
    protected final List<JSONObject> records = new ArrayList<JSONObject>();

    public static PutRecordFragment newInstance() {
        return new PutRecordFragment();
    }

    /** The record list asked for: comic/<path> of the server. */
    protected String recordPath() {
        return "comic/depositrecord";
    }

    protected String recordType() {
        return "daodan";
    }

    /** A record's line: "time  name  amount". */
    protected String recordText(JSONObject record) {
        return record.optString("createdtime") + "  " + record.optString("name") + "  " + record.optString("amount");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_list, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        emptyView = (TextView) view.findViewById(R.id.empty);
        // Until records arrive, or when none do, the list shows the empty text instead.
        listView.setEmptyView(emptyView);
        loadRecords();
        return view;
    }

    protected void loadRecords() {
        // Without a signed-in user no request is made and the list stays on its empty view.
        if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("userid", AppConfig.userInfo.uid);
            params.put("type", recordType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.post(getActivity(), AppConfig.SERVER_URL + recordPath(), params, new ResponseCallback(getActivity()) {
            @Override
            public void onResponseSuc(String response) {
                showRecords(CommonUtils.getJsonValue(response, "info"));
            }
        });
    }

    protected void showRecords(String info) {
        // A reply that lands after the fragment has left its activity, or that carries no "info",
        // changes nothing.
        if (getActivity() == null || TextUtils.isEmpty(info)) {
            return;
        }
        records.clear();
        List<String> lines = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(info);
            for (int i = 0; i < array.length(); i++) {
                records.add(array.getJSONObject(i));
                lines.add(recordText(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is set after the catch, so a parse failure still shows the lines read before
        // it: with three entries where the third is not an object, two lines appear.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_record, R.id.text, lines));
    }
}
