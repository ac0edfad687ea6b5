package com.android.comicsisland.story;

/**
 * The chapters (order numbers) of a book that the user has paid for.
 */
public class StoryPayInfo {

    private int[] chapters;

    public int[] getChapters() {
        return chapters;
    }
}
