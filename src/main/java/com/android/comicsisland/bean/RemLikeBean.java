package com.android.comicsisland.bean;

import java.util.List;

/**
 * Books recommended at a chapter's end (the subject's big books).
 */
public class RemLikeBean {
    private List<RecommendBean> subjectBigBooks;

    public List<RecommendBean> getSubjectBigBooks() {
        return subjectBigBooks;
    }
}
