/*
 * Fetches the signed-in user's award tasks once the view is made and lists one line per task, its
 * name followed by its status text. The reply's "info" is parsed into an AwardTaskInfoBean,
 * pageTasks chooses which of its lists this page shows, and showTasks builds the lines and sets a
 * new adapter. TaskExchangeFragment overrides pageTasks to show the activity tasks instead.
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

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.AwardTaskInfoBean;
import com.android.comicsisland.bean.ExtraAwardTaskBean;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The task center's daily page: the day's tasks and the once-only tasks of the signed-in user, each
 * with its state (to do, award to take, done).
 */
public class TaskDailyFragment extends Fragment {

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_list, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setEmptyView(view.findViewById(R.id.empty));
        // With no signed-in user nothing is requested and the list shows its empty view.
        if (!TextUtils.isEmpty(AppConfig.userInfo.uid)) {
            ApiClient.getAwardTasks(getActivity(), AppConfig.userInfo.uid, new ResponseCallback(getActivity()) {
                @Override
                public void onResponseSuc(String response) {
                    AwardTaskInfoBean tasks = JsonUtils.parseObject(CommonUtils.getJsonValue(response, "info"), AwardTaskInfoBean.class);
                    // An "info" that does not parse into tasks leaves the list empty.
                    if (tasks != null) {
                        showTasks(tasks);
                    }
                }
            });
        }
        return view;
    }

    /** The tasks of this page: daily ones, then once-only ones. */
    protected List<ExtraAwardTaskBean> pageTasks(AwardTaskInfoBean tasks) {
        List<ExtraAwardTaskBean> list = new ArrayList<ExtraAwardTaskBean>();
        // A missing list is skipped, so a reply that has only daily tasks lists just those.
        if (tasks.getDaytask() != null) {
            list.addAll(tasks.getDaytask());
        }
        if (tasks.getNormaltask() != null) {
            list.addAll(tasks.getNormaltask());
        }
        return list;
    }

    private void showTasks(AwardTaskInfoBean tasks) {
        // A reply that arrives after the fragment has left its activity is dropped, because both
        // the status text and the adapter need the activity.
        if (getActivity() == null) {
            return;
        }
        List<String> lines = new ArrayList<String>();
        for (ExtraAwardTaskBean task : pageTasks(tasks)) {
            lines.add(task.getName() + "  " + task.getStatusTip(getActivity(), task.getStatus()));
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_record, R.id.text, lines));
    }
}
