package com.peltario.comic.compoents;

import android.content.Intent;

/**
 * A page of the bubble home's pager: it is told the user, and the home hands it results.
 */
public interface BubbleTabPage<T> {

    void setUid(T uid);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
