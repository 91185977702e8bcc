/*
 * Exit ad events: shown, clicked, the user leaving or cancelling, and a tap on more.
 */
package com.beldedor.ads.wrapper.exit;

public interface BeldedorExitAdListener {
    void onDisplayed();

    void onClicked();

    void onExit();

    void onCancel();

    void onClickedMore();
}
