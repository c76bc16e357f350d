package com.jalnoria.eber.interfaces;

/**
 * Told when the network connection or the location (GPS) setting changes.
 */
public interface ConnectionListener {
    /**
     * Network and GPS changes come separately, one flag per call.
     */
    void onNetworkConnectionChanged(boolean isConnected);

    void onGpsConnectionChanged(boolean isEnabled);
}
