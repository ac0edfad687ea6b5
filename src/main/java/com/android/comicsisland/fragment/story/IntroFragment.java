/*
 * Puts the book's summary into a single text view, both on the first visible resume and whenever
 * the book data changes.
 */
package com.android.comicsisland.fragment.story;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.fragment.StoryTabFragment;

/**
 * The novel detail's introduction tab: the summary.
 */
public class IntroFragment extends StoryTabFragment<StoryBean> {

    private TextView summaryView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_story_intro, container, false);
        summaryView = (TextView) view.findViewById(R.id.storyIntro_summary);
        return view;
    }

    @Override
    protected void onDataChanged() {
        // Both hooks come here, so a new book's summary replaces the old one.
        summaryView.setText(data.sm);
    }

    @Override
    public void firstResumeVisible() {
        onDataChanged();
    }
}
