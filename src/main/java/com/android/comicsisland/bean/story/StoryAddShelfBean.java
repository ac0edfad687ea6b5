package com.android.comicsisland.bean.story;

/**
 * A novel added to the user's shelf on the server.
 */
public class StoryAddShelfBean {
    public String book_id;
    public String book_name;
    public String user_id;
    public String front_image_url;
}
