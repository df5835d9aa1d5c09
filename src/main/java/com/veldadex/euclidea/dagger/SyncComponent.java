/*
 * Dagger component whose only job is to fill a SyncManager's injected fields from SyncModule.
 */
package com.veldadex.euclidea.dagger;

import javax.inject.Singleton;

import com.veldadex.euclidea.managers.datasync.SyncManager;

import dagger.Component;

@Singleton
@Component(modules = {SyncModule.class})
public interface SyncComponent {
    void inject(SyncManager syncManager);
}
