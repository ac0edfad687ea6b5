/*
 * Turns a search response into one flat list of rows for a list view: all exact matches first,
 * each wrapped in an ExactResultItem, followed by all blur matches wrapped in BlurResultItem.
 */
package com.android.comicsisland.bean.story;

import com.android.comicsisland.story.item.BlurResultItem;
import com.android.comicsisland.story.item.ExactResultItem;
import com.quadelia.hfrecyleviewlib.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Description   :转换搜索漫画小说结果数据
 * PackageName   : com.android.comicsisland.bean.story
 */
public class StoryResultParseBean {

    /**
     * storyResultBean and its data must be non-null, because only the exact and blur lists are
     * null-checked. The returned list is never null and is empty when both lists are null or
     * empty.
     */
    public static List<ListItem> parserData(SearchStoryResultBean storyResultBean) {
        List<ListItem> parseList = new ArrayList<ListItem>();
        if (storyResultBean.data.exact != null) {
            final int size = storyResultBean.data.exact.size();
            for (int i = 0; i < size; i++) {
                ExactResultItem item = new ExactResultItem();
                SearchStoryResultBean.DataBean.ExactBean data = storyResultBean.data.exact.get(i);
                // Stamps each exact entry with the total number of exact matches (for example,
                // three matches each get dataSize 3). This changes the input beans in place.
                data.dataSize = size;
                item.setData(data);
                parseList.add(item);
            }
        }
        // A null blur list is skipped. Blur rows always come after every exact row.
        if (storyResultBean.data.blur != null) {
            for (int i = 0; i < storyResultBean.data.blur.size(); i++) {
                BlurResultItem item = new BlurResultItem();
                item.setData(storyResultBean.data.blur.get(i));
                parseList.add(item);
            }
        }
        return parseList;
    }
}
