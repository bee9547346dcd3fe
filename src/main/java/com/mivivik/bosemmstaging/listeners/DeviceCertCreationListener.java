/*
 * Callback interface whose single method receives a client certificate as an InputStream.
 */
package com.mivivik.bosemmstaging.listeners;

import java.io.InputStream;

public interface DeviceCertCreationListener {
    public void onDeviceCertCreated(InputStream clientCert);
}
