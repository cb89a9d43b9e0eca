/*
 * Checks that the Google Play services package is installed, binds its advertising id service,
 * waits for the binder, and makes one raw Binder call to read the id string. The connection
 * callback and the calling thread meet through a one-slot queue. Once the bind has succeeded, the
 * service is unbound in every outcome.
 */
package com.norlavex.platform.components;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the device's advertising id from Google Play services' identifier service. Blocks, so it
 * runs on a worker thread; throws where Google Play services is missing or does not answer.
 */
public class AdIdHelper {

    public static AdIdInfo getAdIdInfo(Context context) throws Exception {
        // getPackageInfo throws NameNotFoundException when the package is absent, which ends the
        // call before any binding.
        context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        // Capacity one: the first binder is kept, and a later reconnect's offer returns false
        // instead of blocking.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services not available");
        }
        try {
            // onServiceConnected is delivered on the main thread, so this wait can only succeed
            // from another thread; after 10 seconds without a binder it throws.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Advertising id service timed out");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The token names the service interface, which the remote side checks before it
                // reads the call.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                // Rethrows any exception the service wrote into the reply, before the id is read.
                reply.readException();
                return new AdIdInfo(reply.readString());
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }

    public static class AdIdInfo {
        private final String id;

        AdIdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
