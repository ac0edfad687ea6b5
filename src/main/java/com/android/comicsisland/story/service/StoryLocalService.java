package com.android.comicsisland.story.service;

import com.android.comicsisland.bean.story.StoryBean;
import com.peltario.txtreaderlib.viewer.bookmark.BookUrlInfo;
import com.peltario.txtreaderlib.viewer.bookmark.Bookmark;

/**
 * The novels kept on this device: collected books and the last reading position of each file.
 */
public interface StoryLocalService {

    boolean isStoryCollectied(String uid, String bid);

    void collectStroy(String uid, StoryBean storyBean);

    void deleteCollectStory(String bookid);

    void updateCollectStroy(String uid, StoryBean storyBean);

    StoryBean queryCollectStroy(String uid, String bid);

    Bookmark loadFileLastBookmark(String filePath);

    boolean saveFileLastBookmark(String filePath, BookUrlInfo url);

    boolean deleteFileLastBookmark(String bid);
}
