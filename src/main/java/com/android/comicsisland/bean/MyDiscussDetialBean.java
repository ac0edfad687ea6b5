package com.android.comicsisland.bean;

/**
 * The detail of one of the user's book discussions, in the fields of a book discussion.
 */
public class MyDiscussDetialBean extends DiscussBookListBean {
}
