/*
 * Plain stand-in for the Facebook SDK (sign-in is a service that is not rebuilt here): only the
 * members the login screen calls. LoginManager asks for a result with LoginManager.REQUEST_CODE;
 * whatever answers it (here the Robolectric host) returns "user_id", and the result reaches the
 * app as the SDK delivers it, through onActivityResult into CallbackManager.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((Callbacks) callbackManager).callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    public static class Callbacks implements CallbackManager {
        private FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE || callback == null) return false;
            String userId = data == null ? null : data.getStringExtra("user_id");
            if (resultCode == Activity.RESULT_CANCELED) callback.onCancel();
            else if (resultCode == Activity.RESULT_OK && userId != null) callback.onSuccess(new LoginResult(new AccessToken(userId)));
            else callback.onError(new FacebookException("login failed"));
            return true;
        }
    }
}
