/*
 * Plain stand-in for the Facebook SDK (sign-in is a service that is not rebuilt here): only the
 * members the login screen calls. LoginManager asks for a result with LoginManager.REQUEST_CODE;
 * whatever answers it (here the Robolectric host) returns "user_id", and the result reaches the
 * app as the SDK delivers it, through onActivityResult into CallbackManager.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
