/*
 * A test screen whose handlers each fire one ApiClient request with fixed arguments and parse the
 * reply into a bean class. Each handler takes a View so it fits the click-handler signature.
 * Parsed results stay in local variables or go to the log; nothing is shown on screen.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.android.comicsisland.bean.ComicsExtendinfo;
import com.android.comicsisland.bean.MhdAutoSearchBean;
import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.bean.MhdBookTocBean;
import com.android.comicsisland.bean.MhdSearchBean;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.net.JsonParser;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MhdTestUrl extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mhd_test_url_acty);
    }

    public void searchTestUrl(View view) {
        // Runs a search with a fixed keyword and the fixed arguments "0", "20" and "mhd". The raw
        // reply is logged, then parsed into MhdSearchBean and dropped. Failures are ignored.
        ApiClient.search(this, "北巷，漫友", "0", "20", "mhd", new ResponseCallback(){

            @Override
            public void onResponseSuc(String response) {
                LogUtils.e("", response);
                MhdSearchBean mhdSearchBean = JsonParser.parse(response, MhdSearchBean.class);
            }

            @Override
            public void onResponseFail(Throwable t, String strMsg) {

            }
        });
    }

    public void bookDeta(View view) {
        // Fetches details for a fixed id and parses them into MhdBookBean. A failure logs the
        // Throwable.
        ApiClient.getBookDetail(this, "136261", new ResponseCallback(){

            @Override
            public void onResponseSuc(String response) {
                LogUtils.e("mhddeta", response);
                MhdBookBean mhdBookBean = JsonParser.parse(response, MhdBookBean.class);
            }

            @Override
            public void onResponseFail(Throwable t, String strMsg) {
                LogUtils.e("mhddeta", t.toString());
            }
        });
    }

    public void autoSearch(View view) {
        // Auto-search with a fixed keyword; the failure branch logs the message string rather than
        // the Throwable.
        ApiClient.autoSearch(this, "北巷", "mhd", new ResponseCallback(){

            @Override
            public void onResponseSuc(String response) {
                LogUtils.e("mhdauto", response);
                MhdAutoSearchBean mhdAutoSearchBean = JsonParser.parse(response, MhdAutoSearchBean.class);
            }

            @Override
            public void onResponseFail(Throwable t, String strMsg) {
                LogUtils.e("mhdauto", strMsg);
            }
        });
    }

    public void getToc(View view) {
        // Table-of-contents request with three fixed strings; the reply is parsed into
        // MhdBookTocBean and not logged.
        ApiClient.getBookToc(this, "136261", "2", "123456", new ResponseCallback(){

            @Override
            public void onResponseSuc(String response) {
                MhdBookTocBean mhdBookTocBean = JsonParser.parse(response, MhdBookTocBean.class);
            }

            @Override
            public void onResponseFail(Throwable t, String strMsg) {

            }
        });
    }

    public void getLink(View view) {
    }

    /**
     * Sends two fixed integer ids with the argument 1, through ResponseCallback2, which is given
     * the activity.
     */
    public void comicsExtendinfo(View view){
        List<Integer> list = new ArrayList<Integer>();
        list.add(23413);
        list.add(26153);
        ApiClient.comicsExtendinfo(this, list, 1, new ResponseCallback2(this){

            @Override
            public void onResponseSuc(String response) {
                // The bean is parsed from the "info" member, not the whole reply. Reading get(0)
                // assumes the list holds at least one entry.
                String json = CommonUtils.getJsonString(response, "info");
                ComicsExtendinfo comicsExtendinfo = JsonUtils.parseObject(json,ComicsExtendinfo.class);
                String name = comicsExtendinfo.list.get(0).name;
            }

            @Override
            public void onResponseFail(Throwable t, String strMsg) {

            }
        });
    }

}
