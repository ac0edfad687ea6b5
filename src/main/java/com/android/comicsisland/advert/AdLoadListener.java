package com.android.comicsisland.advert;

import java.util.List;

/**
 * Told when an {@link AdInterface} has loaded its adverts ({@link AdBean}s) or failed with a code.
 */
public interface AdLoadListener {

    void adLoadComplete(List<Object> adList);

    void adLoadFail(int code);
}
