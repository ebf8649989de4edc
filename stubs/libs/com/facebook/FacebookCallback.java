// Stand-in for the Facebook SDK's FacebookCallback (facebook-login is not on the class path here:
// under Robolectric the real SDK would call Facebook's servers): what LoginManager reports the
// end of a sign-in to.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
