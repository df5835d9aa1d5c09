/*
 * Fills the two injected dependencies of a SyncManager. It keeps one provider for the HTTP client
 * and one for the connector, and injectMembers takes a value from each with get() and writes it
 * into the matching field. The static inject methods assign the fields directly, so those fields
 * must stay reachable from this package; they can also be called on their own with values built
 * elsewhere.
 */
package com.veldadex.euclidea.managers.datasync;

import com.loopj.android.http.SyncHttpClient;

import dagger.internal.e_2;
import dagger.internal.k_2;
import dagger.internal.v_2;
import dagger.internal.y_2;

import eb.g_2;

@e_2
@y_2
public final class SyncManager_MembersInjector implements g_2<SyncManager> {
  private final v_2<SyncHttpClient> syncClientProvider;

  private final v_2<SyncNetworkConnector> connectorProvider;

  private SyncManager_MembersInjector(v_2<SyncHttpClient> syncClientProvider,
      v_2<SyncNetworkConnector> connectorProvider) {
    this.syncClientProvider = syncClientProvider;
    this.connectorProvider = connectorProvider;
  }

  public static g_2<SyncManager> create(v_2<SyncHttpClient> syncClientProvider,
      v_2<SyncNetworkConnector> connectorProvider) {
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

  @k_2(
      "com.veldadex.euclidea.managers.datasync.SyncManager.syncClient"
  )
  public static void injectSyncClient(SyncManager instance, SyncHttpClient syncClient) {
    instance.syncClient = syncClient;
  }

  @k_2(
      "com.veldadex.euclidea.managers.datasync.SyncManager.connector"
  )
  public static void injectConnector(SyncManager instance,
      SyncNetworkConnector connector) {
    instance.connector = connector;
  }
}
