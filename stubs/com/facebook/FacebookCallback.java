// Stand-in for the Facebook SDK: the callback a Facebook login reports to. Here sign-in is not
// rebuilt, so only onError is ever called.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
