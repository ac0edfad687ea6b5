package com.android.comicsisland.rongcloud;

/**
 * A chat partner's name and picture as kept on the device, so that a conversation's title needs no request.
 */
public class CachedUserInfo {
    private String userId;
    private String name;
    private String portraitUrl;
    private String status;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
