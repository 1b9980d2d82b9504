/*
 * Calls the three-argument registerReceiver, which accepts export flags and needs API 26, so
 * IPRecodeApplication can pass them behind its own version check.
 */
package com.alvara.ticketvalidation.classes;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public final class ReceiverRegistrar {

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static Intent registerReceiver(@NonNull IPRecodeApplication applicationContext,
                                          @Nullable BroadcastReceiver receiver,
                                          @NonNull IntentFilter filter,
                                          int flags) {
        // Returns the framework's result unchanged: a matching sticky broadcast, or null.
        return applicationContext.registerReceiver(receiver, filter, flags);
    }

}
