/*
 * Shows only the discussion layout. It loads nothing, so its data-change and first-visible hooks
 * are left empty.
 */
package com.android.comicsisland.fragment.story;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.fragment.StoryTabFragment;

/**
 * The novel detail's discussion tab; discussions are posted from the screen's discuss button.
 */
public class CommentFragment extends StoryTabFragment<StoryBean> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view comes from the layout alone; nothing in it depends on the book data.
        return inflater.inflate(R.layout.fragment_story_comment, container, false);
    }

    @Override
    protected void onDataChanged() {
    }

    @Override
    public void firstResumeVisible() {
    }
}
