// Stand-in for Facebook login's callback (sign-in service, not served).
package com.facebook;

public interface FacebookCallback<R> {
    void onSuccess(R result);

    void onCancel();

    void onError(FacebookException error);
}
