/*
 * Sends an Intent whose action is the given filter through LocalBroadcastManager, using the context from the
 * application component.
 */
package com.veldadex.euclidea.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldadex.euclidea.EuclideaApplication;
import com.veldadex.euclidea.dagger.AppComponent;

public class LocalBroadcastUtils {

    @Nullable
    private static Context getContext() {
        AppComponent component = EuclideaApplication.getAppComponent();
        if ( component == null )
            return null;
        return component.getContext();
    }

    public static void sendLocalBroadcast( String filter ) {
        Context context = getContext();
        // Does nothing when the app component isn't set yet or the filter is null or empty.
        if ( context == null ||
             TextUtils.isEmpty( filter ) )
            return;

        LocalBroadcastManager.getInstance( context ).sendBroadcast(
                new Intent( filter ) );
    }
}
