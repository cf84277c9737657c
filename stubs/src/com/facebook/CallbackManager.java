// Stand-in for the Facebook Android SDK: only the members this app calls. Results of the share
// screen come back through onActivityResult, keyed by request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Used by the SDK's dialogs to receive the result of the screen they start. */
    void registerCallback(int requestCode, FacebookCallback<Object> callback);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final Map<Integer, FacebookCallback<Object>> callbacks = new HashMap<>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    FacebookCallback<Object> callback = callbacks.get(requestCode);
                    if (callback == null) {
                        return false;
                    }
                    if (resultCode == Activity.RESULT_OK) {
                        callback.onSuccess(data);
                    } else {
                        callback.onCancel();
                    }
                    return true;
                }

                @Override
                public void registerCallback(int requestCode, FacebookCallback<Object> callback) {
                    callbacks.put(requestCode, callback);
                }
            };
        }
    }
}
