package com.android.comicsisland.tools;

import com.android.comicsisland.bean.BookMarkBean;
import com.android.comicsisland.bean.CollectionBean;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.bean.HistoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The book rack's lists (collections, history, bookmarks, downloads) that its screens share, the books
 * picked for deletion, and the network state last seen ("wifi", "notavailable" or the mobile type).
 */
public class MyConstants {

    public static List<CollectionBean> collectionList = new ArrayList<CollectionBean>();
    public static List<HistoryBean> historyList = new ArrayList<HistoryBean>();
    public static List<BookMarkBean> bookMarkList = new ArrayList<BookMarkBean>();
    public static List<DownloadBean> downloadList = new ArrayList<DownloadBean>();
    public static List<DownloadBean> dAllList = new ArrayList<DownloadBean>();
    public static List<String> deleteBook = new ArrayList<String>();
    public static String networkStates = "";
}
