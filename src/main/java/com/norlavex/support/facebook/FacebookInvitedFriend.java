/*
 * Immutable holder of a game-request recipient's uid and nickname. Both are set once in the
 * constructor and read back through the getters.
 */
package com.norlavex.support.facebook;

/** A friend a game request went to. */
public class FacebookInvitedFriend {

    private final String uid;
    private final String nickName;

    public FacebookInvitedFriend(String uid, String nickName) {
        this.uid = uid;
        this.nickName = nickName;
    }

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }
}
