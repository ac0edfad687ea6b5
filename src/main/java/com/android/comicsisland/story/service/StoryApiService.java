package com.android.comicsisland.story.service;

import com.android.comicsisland.bean.story.SearchStoryResultBean;
import com.android.comicsisland.bean.story.StoryAddShelfBean;
import com.android.comicsisland.story.StoryRemoteCallBack;

/**
 * The novel backend's calls. Each answers through its callback.
 */
public interface StoryApiService {

    /** Answers a List of StoryCategoryAsBean. */
    void getGroupCategory(String type, String category, StoryRemoteCallBack callBack);

    /** Answers one StoryCategoryAsBean. */
    void getBookCategory(String categoryId, StoryRemoteCallBack callBack);

    /** Answers a CateGoryBookBean. */
    void getBooksByCategory(String categoryId, int sort, int pageIndex, int pageSize, StoryRemoteCallBack callBack);

    /** Answers a StoryBean. */
    void asyncStoryInfo(String bookId, StoryRemoteCallBack callBack);

    /** Answers a List of StoryPartBean from order number startOid on. */
    void getBookVolumes(String bookId, int startOid, int count, StoryRemoteCallBack callBack);

    /** Answers a StoryPayInfo. */
    void getPayBookVolumes(String bookId, int startOid, int count, StoryRemoteCallBack callBack);

    /** Answers a List of String. */
    void getBooksByThink(String keyword, int pageIndex, int pageSize, StoryRemoteCallBack callBack);

    void getSearchBookResult(String keyword, int pageIndex, int pageSize, StoryRemoteCallBack<SearchStoryResultBean> callBack);

    void addUserBookShelf(StoryAddShelfBean shelfBean, StoryRemoteCallBack<String> callBack);
}
