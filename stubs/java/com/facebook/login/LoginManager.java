// Stand-in for the Facebook SDK's LoginManager (sign-in can't be had here). The login screen is
// started for a result; it answers RESULT_OK with the user's profile as JSON in EXTRA_PROFILE,
// RESULT_CANCELED, or an error message in EXTRA_ERROR.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PROFILE = "profile";
    public static final String EXTRA_ERROR = "error";
    public static final int REQUEST_CODE = 0xface;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Ignores the permissions and starts an activity for the ACTION_LOGIN intent, which the test
     * answers itself. The SDK's method opens its own login activity or browser and requests the
     * listed permissions.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // An error extra takes precedence over the result code, so even RESULT_OK with
                // EXTRA_ERROR reaches onError. Without an error, any code other than RESULT_OK is
                // a cancel.
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else {
                    try {
                        // On RESULT_OK the profile JSON becomes the current token, and onSuccess
                        // gets an empty LoginResult. The SDK's LoginResult carries the access
                        // token and the granted permissions, and its token holds no profile.
                        // Malformed JSON goes to onError instead of onSuccess.
                        AccessToken.setCurrentAccessToken(new AccessToken(new JSONObject(data.getStringExtra(EXTRA_PROFILE))));
                        callback.onSuccess(new LoginResult());
                    } catch (JSONException e) {
                        callback.onError(new FacebookException(e.getMessage()));
                    }
                }
            }
        });
    }
}
