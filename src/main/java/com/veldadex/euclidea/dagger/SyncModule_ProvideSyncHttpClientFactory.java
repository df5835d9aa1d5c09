/*
 * Dagger's factory for the SyncHttpClient. get() forwards the held module to the static
 * provideSyncHttpClient, which calls the module's provider method and checks the result is not
 * null.
 */
package com.veldadex.euclidea.dagger;

import com.loopj.android.http.SyncHttpClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class SyncModule_ProvideSyncHttpClientFactory implements Factory<SyncHttpClient> {
  private final SyncModule module;

  private SyncModule_ProvideSyncHttpClientFactory(SyncModule module) {
    this.module = module;
  }

  @Override
  public SyncHttpClient get() {
    return provideSyncHttpClient(module);
  }

  public static SyncModule_ProvideSyncHttpClientFactory create(SyncModule module) {
    return new SyncModule_ProvideSyncHttpClientFactory(module);
  }

  public static SyncHttpClient provideSyncHttpClient(SyncModule instance) {
    // A new client comes from every call here. The component's DoubleCheck provider makes sure
    // this runs once per component.
    return Preconditions.checkNotNullFromProvides(instance.provideSyncHttpClient());
  }
}
