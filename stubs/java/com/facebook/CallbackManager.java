// Stand-in for the Facebook SDK's CallbackManager (sign-in can't be had here): hands the
// login screen's answer to the callback registered for its request code.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Keeps one request code and one callback, so each registerCallback replaces the last. The
     * SDK's implementation keeps callbacks keyed by request code.
     */
    private int requestCode;
    private Callback callback;

    public void registerCallback(int requestCode, Callback callback) {
        this.requestCode = requestCode;
        this.callback = callback;
    }

    /**
     * Returns nothing, whereas the SDK's onActivityResult returns whether a callback took the
     * result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) callback.onActivityResult(resultCode, data);
    }
}
