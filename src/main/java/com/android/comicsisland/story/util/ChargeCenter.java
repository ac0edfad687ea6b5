/*
 * Saves a story to the user's collection in two places: the local database first, then the remote
 * bookshelf service, after showing a progress toast. Nothing is done when the story is null.
 */
package com.android.comicsisland.story.util;

import android.content.Context;
import android.util.Log;

import com.android.comicsisland.bean.story.StoryAddShelfBean;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.story.db.StoryCollectDbOperator;
import com.android.comicsisland.utils.ToastUtils;

public class ChargeCenter {
    public static void collectStoryBook(Context context, DatabaseHelper dbManager, StoryBean storyBean, String userId) {
        if (storyBean != null) {
            ToastUtils.showToast(context, "收藏中...");
            // The local insert happens before the remote request is sent, so the book is stored
            // locally whatever the network call later returns.
            StoryCollectDbOperator.insertStoryCollect(dbManager, storyBean);
            StoryAddShelfBean mStoryBookShelfBean = new StoryAddShelfBean();
            // Concatenating with an empty string turns the book id into text, since the shelf
            // request carries it as a string.
            mStoryBookShelfBean.book_id = storyBean.bid+"";
            mStoryBookShelfBean.book_name = storyBean.bn;
            mStoryBookShelfBean.user_id = userId;
            mStoryBookShelfBean.front_image_url = storyBean.fm;
            GlobalStoryApi.instance().getService().addUserBookShelf(mStoryBookShelfBean, new StoryRemoteCallBack<String>() {
                @Override
                public void onSuccess(String dt) {
                    // The success callback only logs the returned text.
                    Log.e("-----onSuccess--dt---", dt);
                }

                @Override
                public void onError(StoryRemoteResult.Error error) {

                }
            });
        }
    }
}
