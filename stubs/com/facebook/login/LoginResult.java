// Stand-in for the Facebook SDK: the outcome of a successful Facebook login. Sign-in is not
// rebuilt here, so the app never receives one.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
