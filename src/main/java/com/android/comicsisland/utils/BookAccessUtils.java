package com.android.comicsisland.utils;

import android.content.Context;

/**
 * Whether a book may be read and must be paid for: from the server's app configuration (ConfigStore) and
 * the books bought on this device.
 */
public class BookAccessUtils {

    private static final String PREFS = "purchased_books";

    /** Whether the book's charge type lets this build open it; books listed under "blocked_books" do not. */
    public static boolean canRead(Context context, String bookId) {
        String blocked = ConfigStore.getValue(context, "blocked_books");
        return blocked == null || !("," + blocked + ",").contains("," + bookId + ",");
    }

    /** Whether the book is listed as free under "free_books". */
    public static boolean isBookFree(Context context, String bookId) {
        String free = ConfigStore.getValue(context, "free_books");
        return free != null && ("," + free + ",").contains("," + bookId + ",");
    }

    /** Whether the user bought the whole book on this device. */
    public static boolean isBookPurchased(Context context, String userId, String bookId) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(userId + "_" + bookId, false);
    }

    /** Whether buying a chapter asks first; "auto_buy_confirm" "0" turns the question off. */
    public static boolean isConfirmRequired(Context context) {
        return !"0".equals(ConfigStore.getValue(context, "auto_buy_confirm"));
    }
}
