/*
 * Dagger's factory for the SyncNetworkConnector. get() forwards the held module to the static
 * provideNetworkConnector, which calls the module's provider method and rejects a null result
 * through Preconditions.checkNotNullFromProvides.
 */
package com.veldadex.euclidea.dagger;

import com.veldadex.euclidea.managers.datasync.SyncNetworkConnector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class SyncModule_ProvideNetworkConnectorFactory implements Factory<SyncNetworkConnector> {
  private final SyncModule module;

  private SyncModule_ProvideNetworkConnectorFactory(SyncModule module) {
    this.module = module;
  }

  @Override
  public SyncNetworkConnector get() {
    return provideNetworkConnector(module);
  }

  public static SyncModule_ProvideNetworkConnectorFactory create(SyncModule module) {
    return new SyncModule_ProvideNetworkConnectorFactory(module);
  }

  public static SyncNetworkConnector provideNetworkConnector(SyncModule instance) {
    // This creates a new connector on every call. Single-instance behaviour comes only from the
    // DoubleCheck wrapper in the component.
    return Preconditions.checkNotNullFromProvides(instance.provideNetworkConnector());
  }
}
