/*
 * Click handler for one option in the book discussion filter list. Depending on whether the
 * adapter lists subjects, sort orders or time ranges, it stores the option's subject_id under the
 * "subject", "sort" or "time" filter key. It then shows the matching chip with the option's name,
 * logs an event, resets paging to page 1 and reloads the book list.
 */
package com.android.comicsisland.activity;

import android.view.View;

class SubjectFilterClickListener implements View.OnClickListener {
    final DiscussBookActivity.SubjectFilterAdapter owner;
    /**
     * Index into owner.items.
     */
    private final int position;

    SubjectFilterClickListener(DiscussBookActivity.SubjectFilterAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Only the three listed constants act; any other value reaches just the refresh at the
        // end.
        switch (owner.filterType) {
            case SUBJECT:
                owner.activity.filterParams.put("subject", owner.items.get(position).subject_id);
                owner.activity.updateFilterContainer();
                owner.activity.subjectItemLayout.setVisibility(View.VISIBLE);
                owner.activity.subjectText.setText(owner.items.get(position).subject_name);
                owner.activity.trackEvent("subject_book", owner.items.get(position).subject_id);
                // These three fields are set before loadBookList is called, so the reload sees the
                // reset paging state.
                owner.activity.pendingReset = 1;
                owner.activity.pageNo = 1;
                owner.activity.allLoaded = false;
                owner.activity.loadBookList();
                break;
            case SORT:
                owner.activity.filterParams.put("sort", owner.items.get(position).subject_id);
                owner.activity.updateFilterContainer();
                owner.activity.sortItemLayout.setVisibility(View.VISIBLE);
                owner.activity.sortText.setText(owner.items.get(position).subject_name);
                owner.activity.trackEvent("sort_book", owner.items.get(position).subject_id);
                owner.activity.pendingReset = 1;
                owner.activity.pageNo = 1;
                owner.activity.allLoaded = false;
                owner.activity.loadBookList();
                break;
            case TIME:
                owner.activity.filterParams.put("time", owner.items.get(position).subject_id);
                owner.activity.updateFilterContainer();
                owner.activity.timeItemLayout.setVisibility(View.VISIBLE);
                owner.activity.timeText.setText(owner.items.get(position).subject_name);
                owner.activity.trackEvent("time_book", owner.items.get(position).subject_id);
                owner.activity.pendingReset = 1;
                owner.activity.pageNo = 1;
                owner.activity.allLoaded = false;
                owner.activity.loadBookList();
                break;
        }
        // subjectAdapter is refreshed for every filter type, sort and time taps included.
        owner.activity.subjectAdapter.notifyDataSetChanged();
    }
}
