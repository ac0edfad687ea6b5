/*
 * Starts a private chat with user 1002 through RongIM from SignatureInputActivity and follows the
 * intent it fires. The intent must resolve to ConversationActivity, which is then built
 * explicitly. Its txt1 title must come to show the partner's name, and UserInfoCache must keep
 * that name. The second test repeats the flow under a Turkish default locale.
 */
package com.android.comicsisland.rongcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ShopServerTestBase;
import com.android.comicsisland.activity.SignatureInputActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import io.rong.imkit.RongIM;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest extends ShopServerTestBase {

    @Test
    public void aPrivateChatOpensWithThePartnersName() throws Exception {
        // a user's page starts the chat with its owner
        Activity userPage = Robolectric.buildActivity(SignatureInputActivity.class).setup().get();
        // The target user id is "1002", and the title argument is left empty.
        RongIM.getInstance().startPrivateChat(userPage, "1002", "");
        // The started intent is read from the user page's shadow, because that activity made the
        // call.
        Intent chat = Shadows.shadowOf(userPage).getNextStartedActivity();
        // resolveActivity checks that the app's manifest sends the chat intent to
        // ConversationActivity.
        assertEquals(ConversationActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(chat, 0).activityInfo.name);
        // setClass makes the intent explicit so that buildActivity can create that activity from
        // it.
        chat.setClass(RuntimeEnvironment.getApplication(), ConversationActivity.class);

        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        final TextView title = (TextView) activity.findViewById(R.id.txt1);
        // waitFor allows the name to arrive after setup, so an empty title at first does not fail
        // the test.
        assertTrue(waitFor(() -> "画师二号".equals(title.getText().toString())));
        assertEquals("画师二号", UserInfoCache.getInstance().getUserInfo("1002").getName());
    }

    @Test
    public void aPrivateChatOpensOnATurkishDevice() throws Exception {
        Locale locale = Locale.getDefault();
        // Turkish case conversion maps the letter i differently, which changes strings made with
        // locale-dependent upper or lower case. The old default is put back in finally.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            Activity userPage = Robolectric.buildActivity(SignatureInputActivity.class).setup().get();
            RongIM.getInstance().startPrivateChat(userPage, "1002", "");
            Intent chat = Shadows.shadowOf(userPage).getNextStartedActivity();
            chat.setClass(RuntimeEnvironment.getApplication(), ConversationActivity.class);

            ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
            final TextView title = (TextView) activity.findViewById(R.id.txt1);
            assertTrue(waitFor(() -> "画师二号".equals(title.getText().toString())));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
