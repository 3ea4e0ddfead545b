/* Stand-in for the channel SDK (sign-in is not rebuilt here): the signed-in user. */
package com.xinxin.game.sdk.verify;

public class XxUser {
    private final String userID;
    private final String token;

    public XxUser(String userID, String token) {
        this.userID = userID;
        this.token = token;
    }

    public String getUserID() {
        return userID;
    }

    public String getToken() {
        return token;
    }
}
