/*
 * Stand-in for Google Play Instant's client (com.google.android.gms.instantapps.InstantAppsClient), which
 * no registry serves. No instant app ever ran on this device, so there is no instant app data to hand over;
 * each request is logged.
 */
package com.google.android.gms.instantapps;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class InstantAppsClient {
    private final Context context;

    InstantAppsClient(Context context) {
        this.context = context;
    }

    public Task<ParcelFileDescriptor> getInstantAppData() {
        Log.i("InstantAppsClient", "No instant app data for " + context.getPackageName());
        return Tasks.forException(new IllegalStateException("No instant app data for " + context.getPackageName()));
    }
}
