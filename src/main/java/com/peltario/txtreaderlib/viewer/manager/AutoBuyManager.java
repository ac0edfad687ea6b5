package com.peltario.txtreaderlib.viewer.manager;

import android.content.Context;

import com.peltario.txtreaderlib.viewer.bookmark.BookUrlInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The reader's "buy the next chapters without asking" choice, and the reading positions of the
 * chapter files opened in this session.
 */
public class AutoBuyManager {

    private static final String PREFS = "com.android.comicsisland";
    private static final String KEY_AUTO_BUY = "auto_buy_next_part";

    private static final AutoBuyManager instance = new AutoBuyManager();

    private Context context;
    private final Map<String, BookUrlInfo> urlInfos = new HashMap<String, BookUrlInfo>();

    public static AutoBuyManager getInstance() {
        return instance;
    }

    void setContext(Context context) {
        this.context = context;
    }

    /** Records the user's choice; it is what ReaderSettings.isAutoBuyEnabled reads. */
    public void setAutoBuy(String uid, String bookId, String bookName, boolean autoBuy) {
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AUTO_BUY, autoBuy).apply();
        }
    }

    /** Whether the user chose to buy the next chapters without asking (the choice holds for every book). */
    public boolean isAutoBuy(String chapterId, String bookId) {
        return context != null && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AUTO_BUY, false);
    }

    public void putUrlInfo(String url, BookUrlInfo info) {
        urlInfos.put(url, info);
    }

    public void clear() {
        urlInfos.clear();
    }
}
