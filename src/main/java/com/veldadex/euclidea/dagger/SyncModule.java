/*
 * Dagger module that creates the sync HTTP client and the network connector. Each method builds a
 * new object, and the @Singleton scope makes the component keep the first result.
 */
package com.veldadex.euclidea.dagger;

import javax.inject.Singleton;

import com.veldadex.euclidea.managers.datasync.SyncNetworkConnector;
import com.loopj.android.http.SyncHttpClient;

import dagger.Module;
import dagger.Provides;

@Module
public class SyncModule {


    @Provides
    @Singleton
    public SyncHttpClient provideSyncHttpClient() {
        return new SyncHttpClient();
    }

    @Provides
    @Singleton
    public SyncNetworkConnector provideNetworkConnector() {
        return new SyncNetworkConnector();
    }

}
