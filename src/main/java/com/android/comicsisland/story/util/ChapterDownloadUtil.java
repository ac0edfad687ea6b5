package com.android.comicsisland.story.util;

public class ChapterDownloadUtil {
}
