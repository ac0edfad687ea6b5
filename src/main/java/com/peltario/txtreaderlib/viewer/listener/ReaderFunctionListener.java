package com.peltario.txtreaderlib.viewer.listener;

/**
 * The reader screen's menu actions, handled by the app.
 */
public interface ReaderFunctionListener {

    void onExitRequest();

    void onShareRequest();

    void onFeedbackRequest();

    void onCatalogueRequest();

    void onAutoBuyChanged(boolean isSwitchToAuto);

    void onDownloadRequest();

    void onSetupRequest();

    void onReadIdle();

    void onDayNightChanged(boolean isNightMode);
}
