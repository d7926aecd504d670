/*
 * Stand-in for com.bokecc.sdk.mobile.drm.DRMServer (the CC video SDK's local DRM proxy), which no
 * registry here serves. It only holds a loopback port open between start() and stop(); it serves
 * nothing.
 */
package com.bokecc.sdk.mobile.drm;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class DRMServer {

    private static final String TAG = DRMServer.class.getName();

    private ServerSocket serverSocket;

    /**
     * Opens a loopback socket on a free port.
     */
    public void start() {
        try {
            serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot open the local port", e);
        }
    }

    /**
     * The port opened by start().
     */
    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            Log.e(TAG, "stop", e);
        }
    }
}
