package com.android.comicsisland.utils;

import android.graphics.Color;

import com.android.comicsisland.bean.HomeCategoryBean;
import com.android.comicsisland.bean.HomeComicsBean;
import com.android.comicsisland.bean.HomeFocusBean;
import com.android.comicsisland.bean.SortPublicBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State of the home and visit (filter) screens that they share: the home lists, the filter options by type
 * key ("1"-"8"), where the home page sends the visit page, and the filter text colours.
 */
public class Constant {

    public static final int COLOR1 = Color.parseColor("#666666");
    public static final int COLOR2 = Color.parseColor("#ff6600");
    public static final int COLORSORT = Color.parseColor("#666666");
    public static final int COLORSORTSELECT = Color.parseColor("#ff6600");

    /** One picture of the home page's carousel and where a tap on it leads. */
    public static class FocusPicture {
        public String pictureurl;
        public String targetmethod;
        public String targetargument;
    }

    public static List<FocusPicture> homeFocusPicList = new ArrayList<FocusPicture>();
    public static ArrayList<HomeComicsBean> addComicsList = new ArrayList<HomeComicsBean>();
    public static ArrayList<HomeCategoryBean> addCategoryList = new ArrayList<HomeCategoryBean>();
    public static List<HomeComicsBean> homeAddComicsList = new ArrayList<HomeComicsBean>();
    public static List<HomeCategoryBean> homeAddCategoryList = new ArrayList<HomeCategoryBean>();
    public static Map<String, ArrayList<SortPublicBean>> myCxData = new HashMap<String, ArrayList<SortPublicBean>>();

    public static HomeFocusBean focusBean;
    public static String hometovisitid;
    public static String hometovisitmethod;
    public static String hometovisittitle;
    public static boolean homeReturn;
    public static boolean ifSelectAllBook;
    public static boolean ifSelectAllCategory;
    public static int currentPage;
}
