/*
 * Posts the user id and a state to comic/voucherhistory when the view is built. It then parses the
 * reply's "info" array into VoucherBean objects and fills the list with one text row per voucher.
 * The state comes only from state(), so a subclass changes the query by overriding that method
 * alone.
 */
package com.android.comicsisland.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.VoucherBean;
import com.android.comicsisland.net.HttpRequest;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's vouchers that were used (comic/voucherhistory of state "used"): book, amount
 * and date of each.
 */
public class VoucherUsedPage extends ComicListPage<List<VoucherBean>> {

    private ListView listView;

    /**
     * Sent as "state"; VoucherMissedPage overrides this to ask for "missed" instead.
     */
    protected String state() {
        return "used";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_list, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        // The empty view shows while no rows are set, including when no request is made at all.
        listView.setEmptyView(view.findViewById(R.id.empty));
        // Without a user id no request goes out and the list stays empty.
        if (!TextUtils.isEmpty(AppConfig.userInfo.uid)) {
            JSONObject params = new JSONObject();
            try {
                params.put("userid", AppConfig.userInfo.uid);
                params.put("state", state());
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.post(getActivity(), AppConfig.SERVER_URL + "comic/voucherhistory", params, new ResponseCallback(getActivity()) {
                @Override
                public void onResponseSuc(String response) {
                    // The "info" value is parsed with Gson through a TypeToken for an ArrayList of
                    // VoucherBean.
                    List<VoucherBean> vouchers = JsonUtils.parseList(CommonUtils.getJsonValue(response, "info"),
                            new TypeToken<ArrayList<VoucherBean>>() {
                            }.getType());
                    // isCurrent is passed as true, but requirementInitFinished here does not read
                    // it.
                    requirementInitFinished(vouchers, true);
                }
            });
        }
        return view;
    }

    @Override
    public void requirementInitFinished(List<VoucherBean> data, boolean isCurrent) {
        // Drops the result when the fragment has left its activity before the reply came, or when
        // parsing gave null.
        if (getActivity() == null || data == null) {
            return;
        }
        List<String> lines = new ArrayList<String>();
        for (VoucherBean voucher : data) {
            // Each row is book name, amount and end time joined by two spaces, e.g. "Book  5  x".
            lines.add(voucher.bookname + "  " + voucher.amount + "  " + voucher.endtime);
        }
        // A fresh adapter replaces any earlier one each time a result arrives.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_record, R.id.text, lines));
    }
}
