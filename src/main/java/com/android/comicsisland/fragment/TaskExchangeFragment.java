package com.android.comicsisland.fragment;

import com.android.comicsisland.bean.AwardTaskInfoBean;
import com.android.comicsisland.bean.ExtraAwardTaskBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The task center's exchange page: the activity tasks whose awards the signed-in user can take.
 */
public class TaskExchangeFragment extends TaskDailyFragment {

    @Override
    protected List<ExtraAwardTaskBean> pageTasks(AwardTaskInfoBean tasks) {
        return tasks.getActivitytask() == null ? new ArrayList<ExtraAwardTaskBean>() : tasks.getActivitytask();
    }
}
