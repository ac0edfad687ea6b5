package com.android.comicsisland.advert;

import android.view.View;

/**
 * One native advert network: loads adverts and is told when one is shown or clicked.
 */
public interface AdInterface {

    void loadAd(int i);

    void onExposured(View view, String imageUrl);

    void adClick(View view, String imageUrl);
}
