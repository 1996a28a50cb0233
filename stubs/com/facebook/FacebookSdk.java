// Stand-in for the Facebook SDK: sign-in is not rebuilt here; the app hides its Facebook button,
// no access token ever exists, and a login attempt ends in FacebookCallback.onError.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * Nothing to set up: there is no Facebook app id, token cache or network client here.
     */
    public static void sdkInitialize(Context context) {
    }
}
