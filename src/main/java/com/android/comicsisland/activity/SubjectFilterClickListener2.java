/*
 * Click handler for one filter option in ResultSearchActivity.SubjectAdapter. The adapter's
 * filterType picks which filter the option sets: 1 subject, 2 area, 3 progresstype, 4 sizetype, 5
 * update. Each case saves the option's subject_id in preferences and in filterParams, shows and
 * labels the matching filter item, refreshes the filter bar and the adapter, then resets paging
 * and reloads the list.
 */
package com.android.comicsisland.activity;

import android.view.View;

/**
 * 主题点击筛选监听
 */
class SubjectFilterClickListener2 implements View.OnClickListener {
    private final int position;

    /** 外部类 */
    final ResultSearchActivity.SubjectAdapter owner;

    SubjectFilterClickListener2(ResultSearchActivity.SubjectAdapter subjectAdapter, int position) {
        owner = subjectAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // allLoaded is cleared for any filterType, including values outside 1 to 5, which
        // otherwise change nothing.
        owner.activity.allLoaded = false;
        // Example: filterType 3 with an option whose subject_id is "2" stores "2" under
        // progresstype in both preferences and filterParams.
        switch (owner.filterType) {
        case 1:
            // The subject filter is the only one that also stores its display name in preferences,
            // under subject_name.
            owner.activity.putPreferenceString("subject", owner.items.get(position).subject_id);
            owner.activity.putPreferenceString("subject_name", owner.items.get(position).subject_name);
            owner.activity.filterParams.put("subject", owner.items.get(position).subject_id);
            owner.activity.subjectItem.setVisibility(View.VISIBLE);
            owner.activity.subjectText.setText(owner.items.get(position).subject_name);
            owner.activity.updateFilterBarVisibility();
            owner.activity.subjectAdapter.notifyDataSetChanged();
            // resetFlag 1 and pageIndex 0 are set before loadDefaultList(true), so the reload sees
            // the updated filterParams and a page index of zero.
            owner.activity.resetFlag = 1;
            owner.activity.pageIndex = 0;
            owner.activity.loadDefaultList(true);
            // The title changes after the reload call, and only for the subject filter.
            owner.activity.titleText.setText(owner.items.get(position).subject_name);
            break;
        case 2:
            // The area, progress, size and update cases repeat the steps of case 1 with their own
            // preference key, filterParams key and item and text views, but store no name and
            // leave the title unchanged.
            owner.activity.putPreferenceString("area", owner.items.get(position).subject_id);
            owner.activity.filterParams.put("area", owner.items.get(position).subject_id);
            owner.activity.areaItem.setVisibility(View.VISIBLE);
            owner.activity.areaText.setText(owner.items.get(position).subject_name);
            owner.activity.updateFilterBarVisibility();
            owner.activity.subjectAdapter.notifyDataSetChanged();
            owner.activity.resetFlag = 1;
            owner.activity.pageIndex = 0;
            owner.activity.loadDefaultList(true);
            break;
        case 3:
            owner.activity.putPreferenceString("progresstype", owner.items.get(position).subject_id);
            owner.activity.filterParams.put("progresstype", owner.items.get(position).subject_id);
            owner.activity.progressItem.setVisibility(View.VISIBLE);
            owner.activity.progressText.setText(owner.items.get(position).subject_name);
            owner.activity.updateFilterBarVisibility();
            owner.activity.subjectAdapter.notifyDataSetChanged();
            owner.activity.resetFlag = 1;
            owner.activity.pageIndex = 0;
            owner.activity.loadDefaultList(true);
            break;
        case 4:
            owner.activity.putPreferenceString("sizetype", owner.items.get(position).subject_id);
            owner.activity.filterParams.put("sizetype", owner.items.get(position).subject_id);
            owner.activity.lengthItem.setVisibility(View.VISIBLE);
            owner.activity.lengthText.setText(owner.items.get(position).subject_name);
            owner.activity.updateFilterBarVisibility();
            owner.activity.subjectAdapter.notifyDataSetChanged();
            owner.activity.resetFlag = 1;
            owner.activity.pageIndex = 0;
            owner.activity.loadDefaultList(true);
            break;
        case 5:
            owner.activity.putPreferenceString("update", owner.items.get(position).subject_id);
            owner.activity.filterParams.put("update", owner.items.get(position).subject_id);
            owner.activity.timeItem.setVisibility(View.VISIBLE);
            owner.activity.timeText.setText(owner.items.get(position).subject_name);
            owner.activity.updateFilterBarVisibility();
            owner.activity.subjectAdapter.notifyDataSetChanged();
            owner.activity.resetFlag = 1;
            owner.activity.pageIndex = 0;
            owner.activity.loadDefaultList(true);
            break;
        }
    }

}
