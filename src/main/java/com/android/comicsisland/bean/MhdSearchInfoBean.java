/*
 * One book in a search result, with its display fields and numeric book ids.
 */
package com.android.comicsisland.bean;

import java.util.List;

public class MhdSearchInfoBean {
    public String title;
    public String author;
    public List<String> tags;
    public String cover;
    public String clickrate;
    public String majorCate;
    public int bigbookid;
    public String sizetype;
    public String lastChapter;
    public String cat;
    public int storeBookId;

    public String getLabel(List<String> tags) {
        // Uses the list passed in, not the tags field. Each tag is followed by a space, so
        // ["a","b"] yields "a b ", and a null list throws NullPointerException.
        StringBuilder sb = new StringBuilder();
        for (String tag : tags) {
            sb.append(tag).append(" ");
        }
        return sb.toString();
    }
}
