package com.android.comicsisland.activity;

import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.AppInitUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the account part's screen tests: the app set up as its start screen does (the image loader) and nobody
 * signed in.
 */
public abstract class AccountServerTest extends CoreServerTest {

    @Before
    public void signedOut() {
        AppInitUtils.init(RuntimeEnvironment.getApplication());
        AppConfig.userInfo.cleanUser();
    }
}
