package com.velreren.max.unityplugin;

/**
 * Callback that Unity passes into the plugin; every event of VideoProcessing is reported through
 * onEnd, not only the end.
 */
public interface CallbackNotifier {

    void onEnd(String message);
}
