/*
 * The single answer of one ad load: onLoaded on success, onError with a code.
 */
package com.beldedor.ads.adapter;

public interface LoadCallback {
    void onLoaded();

    void onError(int code);
}
