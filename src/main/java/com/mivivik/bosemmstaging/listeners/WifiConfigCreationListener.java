/*
 * Callback interface whose single method receives a boolean creation result.
 */
package com.mivivik.bosemmstaging.listeners;

public interface WifiConfigCreationListener {
    public void onCreateWifiConfig(boolean isCreated);
}
