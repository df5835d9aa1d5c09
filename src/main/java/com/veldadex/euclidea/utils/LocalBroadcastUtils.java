/*
 * Sends an Intent whose action is the given filter through a_2, using the context from the
 * application component.
 */
package com.veldadex.euclidea.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.veldadex.euclidea.EuclideaApplication;
import com.veldadex.euclidea.dagger.AppComponent;

import k.p0_2;
import s3.a_2;

public class LocalBroadcastUtils {

    @p0_2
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

        a_2.b( context ).d(
                new Intent( filter ) );
    }
}
