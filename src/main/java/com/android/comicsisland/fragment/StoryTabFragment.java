package com.android.comicsisland.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A tab of the novel detail screen. It gets the novel with setData; the first time it is shown
 * with its views made, firstResumeVisible runs once.
 */
public abstract class StoryTabFragment<T> extends Fragment {

    protected T data;
    private boolean firstResume = true;
    private boolean prepared;

    public void setData(T data) {
        this.data = data;
        if (prepared) {
            onDataChanged();
        }
        runFirstResumeIfVisible();
    }

    public boolean isFirstResume() {
        return firstResume;
    }

    public void setFirstResume(boolean firstResume) {
        this.firstResume = firstResume;
    }

    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepared = true;
        if (data != null) {
            onDataChanged();
        }
        runFirstResumeIfVisible();
    }

    private void runFirstResumeIfVisible() {
        if (getUserVisibleHint() && prepared && firstResume && data != null) {
            firstResume = false;
            firstResumeVisible();
        }
    }

    @Override
    public void onDestroyView() {
        prepared = false;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && prepared && firstResume && data != null) {
            firstResume = false;
            firstResumeVisible();
        }
    }

    /** Shows the data the tab was given. */
    protected abstract void onDataChanged();

    /** Runs once, the first time the tab is shown with its data. */
    public abstract void firstResumeVisible();
}
