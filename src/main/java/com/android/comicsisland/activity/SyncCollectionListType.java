package com.android.comicsisland.activity;

import com.android.comicsisland.bean.SyncCollectionBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The type of the collection list the server keeps for a user, for reading it from JSON.
 */
class SyncCollectionListType extends TypeToken<ArrayList<SyncCollectionBean>> {
}
