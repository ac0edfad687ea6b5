package com.android.comicsisland.tools;

import com.android.comicsisland.bean.DownloadBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The book rack's lists (collections, history, bookmarks, downloads) that its screens share, the books
 * picked for deletion, and the network state last seen ("wifi", "notavailable" or the mobile type).
 */
public class MyConstants {

    public static List<DownloadBean> collectionList = new ArrayList<DownloadBean>();
    public static List<DownloadBean> historyList = new ArrayList<DownloadBean>();
    public static List<DownloadBean> bookMarkList = new ArrayList<DownloadBean>();
    public static List<DownloadBean> downloadList = new ArrayList<DownloadBean>();
    public static List<DownloadBean> dAllList = new ArrayList<DownloadBean>();
    public static List<String> deleteBook = new ArrayList<String>();
    public static String networkStates = "";
}
