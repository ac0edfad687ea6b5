package com.android.comicsisland.bean;

/**
 * One of the user's own book discussions, in the fields of a book discussion.
 */
public class MyDiscussBean extends DiscussBookListBean {
}
