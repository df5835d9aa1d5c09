/*
 * Fills the two injected dependencies of a SyncManager. It keeps one provider for the HTTP client
 * and one for the connector, and injectMembers takes a value from each with get() and writes it
 * into the matching field. The static inject methods assign the fields directly, so those fields
 * must stay reachable from this package; they can also be called on their own with values built
 * elsewhere.
 */
package com.veldadex.euclidea.managers.datasync;

import com.loopj.android.http.SyncHttpClient;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

@DaggerGenerated
@QualifierMetadata
public final class SyncManager_MembersInjector implements MembersInjector<SyncManager> {
  private final Provider<SyncHttpClient> syncClientProvider;

  private final Provider<SyncNetworkConnector> connectorProvider;

  private SyncManager_MembersInjector(Provider<SyncHttpClient> syncClientProvider,
      Provider<SyncNetworkConnector> connectorProvider) {
    this.syncClientProvider = syncClientProvider;
    this.connectorProvider = connectorProvider;
  }

  public static MembersInjector<SyncManager> create(Provider<SyncHttpClient> syncClientProvider,
      Provider<SyncNetworkConnector> connectorProvider) {
    return new SyncManager_MembersInjector(syncClientProvider, connectorProvider);
  }

  /**
   * The client is set before the connector, and get() is called again on every injection.
   */
  @Override
  public void injectMembers(SyncManager instance) {
    injectSyncClient(instance, syncClientProvider.get());
    injectConnector(instance, connectorProvider.get());
  }

  @InjectedFieldSignature(
      "com.veldadex.euclidea.managers.datasync.SyncManager.syncClient"
  )
  public static void injectSyncClient(SyncManager instance, SyncHttpClient syncClient) {
    instance.syncClient = syncClient;
  }

  @InjectedFieldSignature(
      "com.veldadex.euclidea.managers.datasync.SyncManager.connector"
  )
  public static void injectConnector(SyncManager instance,
      SyncNetworkConnector connector) {
    instance.connector = connector;
  }
}
