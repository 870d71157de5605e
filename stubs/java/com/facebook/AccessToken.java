// Stand-in for the Facebook SDK's AccessToken (sign-in can't be had here): the signed-in
// user's profile, which the GraphRequest stand-in answers from.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private static AccessToken current;
    final JSONObject profile;

    /**
     * Built from a profile JSON, whereas the SDK's AccessToken is built from a token string,
     * application id, user id and permissions.
     */
    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
