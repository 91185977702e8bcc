/*
 * Receives the outcome of a request: either a result through onSuccess or an exception through
 * onFailed.
 */
package com.beldedor.ads.request.callback;

public interface Callback<T> {
    void onSuccess(T result);

    void onFailed(Exception e);
}
