package com.android.comicsisland.bean;

/**
 * A book offered for a new discussion, in the fields of a book discussion.
 */
public class SelectBookBean extends DiscussBookListBean {
}
