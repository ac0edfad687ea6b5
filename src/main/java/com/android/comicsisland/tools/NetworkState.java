package com.android.comicsisland.tools;

import com.android.comicsisland.bean.CollectionBean;
import com.android.comicsisland.bean.GetproadBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookshelf's shared lists (collected books with the adverts mixed in at the front) and the network type
 * last seen ("wifi", "notavailable" or the mobile type).
 */
public class NetworkState {

    public static List<CollectionBean> collectionList = new ArrayList<CollectionBean>();
    public static List<GetproadBean> advertList = new ArrayList<GetproadBean>();
    public static List<GetproadBean> adList = new ArrayList<GetproadBean>();
    public static String networkType = "";
}
