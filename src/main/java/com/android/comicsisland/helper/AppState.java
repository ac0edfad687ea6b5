package com.android.comicsisland.helper;

import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.User;
import com.android.comicsisland.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the screens while the app runs: the signed-in user (the same object as AppConfig's), the
 * chapter lists and the reading position of the book that is open.
 */
public class AppState {

    public static User userInfo = AppConfig.userInfo;
    public static User currentUser = AppConfig.userInfo;
    public static User user = AppConfig.userInfo;

    public static List<PartInfoBean> bookParts = new ArrayList<PartInfoBean>();
    public static List<PartInfoBean> chapterList = new ArrayList<PartInfoBean>();
    public static List<PartInfoBean> partInfoList = new ArrayList<PartInfoBean>();
    public static List<PartInfoBean> partList = new ArrayList<PartInfoBean>();

    public static int clickPid;
    public static int readPagePosition;
    public static int pageIndex;
    public static int pageCount;
    public static int pageTotal;
    public static int totalPages;
    public static int loadingState;
    public static int requestFlag;
    public static int searchCount;
    public static int activityCount;

    public static boolean menuHidden;
    public static boolean partChanged;
    public static boolean skipSeekSync;
    public static boolean switchingPart;

    public static String firstImageUrl;
    public static String firstPageUrl;

    /** The key under the "isTip" preferences that says whether the tip has been shown. */
    public static final String prefsFileName = "tip";
    public static final String prefsName = "tip";
}
