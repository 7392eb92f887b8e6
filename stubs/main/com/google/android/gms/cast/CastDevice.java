// Stand-in for Google Play services' CastDevice (a real one needs the Play services app and a cast
// device): the one cast device of this machine, which also plays the receiver app. It logs each
// message sent to it and keeps the last one for a run or a test to read.
package com.google.android.gms.cast;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class CastDevice {
    public static final CastDevice DEVICE = new CastDevice("Phone eye stand-in cast device");
    private static final String EXTRA_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";
    private final String friendlyName;
    private String sessionId;
    private String namespace;
    private Cast.MessageReceivedCallback channel;
    private String lastMessage;

    private CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public static CastDevice getFromBundle(Bundle extras) {
        return extras != null && DEVICE.friendlyName.equals(extras.getString(EXTRA_DEVICE)) ? DEVICE : null;
    }

    public Bundle toBundle() {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_DEVICE, friendlyName);
        return extras;
    }

    /** The last message the receiver app got, or null. */
    public synchronized String getLastMessage() {
        return lastMessage;
    }

    public synchronized boolean isApplicationRunning() {
        return sessionId != null;
    }

    synchronized String launch(String applicationId) {
        sessionId = applicationId + "-" + System.currentTimeMillis();
        lastMessage = null;
        return sessionId;
    }

    synchronized void openChannel(final String namespace, final Cast.MessageReceivedCallback callback) {
        this.namespace = namespace;
        this.channel = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMessageReceived(CastDevice.this, namespace, "HI");
            }
        });
    }

    synchronized void closeChannel() {
        channel = null;
        namespace = null;
    }

    synchronized boolean receive(String namespace, String message) {
        if (channel == null || !namespace.equals(this.namespace)) {
            return false;
        }
        Log.i("CastReceiver", "received: " + message);
        lastMessage = message;
        return true;
    }

    public synchronized void endSession() {
        closeChannel();
        sessionId = null;
    }

    @Override
    public String toString() {
        return friendlyName;
    }
}
