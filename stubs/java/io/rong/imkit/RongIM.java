// Stand-in for the Rong IM kit's RongIM. No Rong IM server is reachable here: connect() answers
// onTokenIncorrect() for an empty token and onError(RC_NET_UNAVAILABLE) otherwise, so there is
// never a connected client. Opening a private chat starts the app's own conversation screen
// through the kit's rong:// address, and user info is cached as the kit does.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static final RongIM instance = new RongIM();
    private static UserInfoProvider userInfoProvider;

    private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();

    public static RongIM getInstance() {
        return instance;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean cacheUserInfo) {
        userInfoProvider = provider;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            callback.onTokenIncorrect();
        } else {
            callback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
        }
    }

    /** The connected client: none, as connect() never succeeds here. */
    public RongIMClient getRongIMClient() {
        return null;
    }

    public synchronized void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName())
                .appendQueryParameter("targetId", targetUserId).appendQueryParameter("title", title).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
