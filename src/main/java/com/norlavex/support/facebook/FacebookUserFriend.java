/*
 * Immutable holder of a friend's uid, nickname and picture URL, all set once in the constructor.
 * No value is checked, so any of them may be null.
 */
package com.norlavex.support.facebook;

/** A Facebook friend of the signed-in user. */
public class FacebookUserFriend {

    private final String uid;
    private final String nickName;
    private final String picUrl;

    public FacebookUserFriend(String uid, String nickName, String picUrl) {
        this.uid = uid;
        this.nickName = nickName;
        this.picUrl = picUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
