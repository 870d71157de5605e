// Stand-in for the Facebook SDK's GraphRequest (the Graph API can't be had here): /me answers,
// later on the main thread, with the fields of the token's profile that "fields" names.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing and makes no network call, unlike the SDK's method, which queries the Graph
     * API and returns a GraphRequestAsyncTask. Here the answer is posted to the main looper, so it
     * arrives only after the current main-thread work, and under Robolectric only once that looper
     * is idled.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] fields = parameters.getString("fields").split(",");
                    // Copies only the fields named in "fields" from the token's stored profile and
                    // skips names the profile lacks, so a profile without email gives an object
                    // without email. The GraphResponse passed along is empty.
                    callback.onCompleted(new JSONObject(accessToken.profile, fields), new GraphResponse());
                } catch (JSONException e) {
                    throw new FacebookException(e.getMessage());
                }
            }
        });
    }
}
