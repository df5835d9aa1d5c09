/*
 * Builds the SyncComponent and injects fields into a SyncManager. The Builder creates a new
 * SyncModule when none is supplied. The component wraps both module factories in DoubleCheck
 * providers, so every inject call on one component hands out the same SyncHttpClient and
 * SyncNetworkConnector. Each new component made through create or build gets its own pair.
 */
package com.veldadex.euclidea.dagger;

import com.veldadex.euclidea.managers.datasync.SyncManager;
import com.veldadex.euclidea.managers.datasync.SyncManager_MembersInjector;
import com.veldadex.euclidea.managers.datasync.SyncNetworkConnector;
import com.loopj.android.http.SyncHttpClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@DaggerGenerated
public final class DaggerSyncComponent {
  private DaggerSyncComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static SyncComponent create() {
    return new Builder().build();
  }

  public static final class Builder {
    private SyncModule syncModule;

    private Builder() {
    }

    public SyncComponent build() {
      // A missing module is created here because SyncModule can be built without arguments. The
      // AppComponent builder has no such fallback.
      if (syncModule == null) {
        this.syncModule = new SyncModule();
      }
      return new SyncComponentImpl(syncModule);
    }

    public Builder syncModule(SyncModule syncModule) {
      this.syncModule = Preconditions.checkNotNull(syncModule);
      return this;
    }
  }

  public static final class SyncComponentImpl implements SyncComponent {
    private final SyncComponentImpl syncComponentImpl = this;

    Provider<SyncHttpClient> provideSyncHttpClientProvider;

    Provider<SyncNetworkConnector> provideNetworkConnectorProvider;

    public SyncComponentImpl(SyncModule syncModuleParam) {

      initialize(syncModuleParam);

    }

    private void initialize(final SyncModule syncModuleParam) {
      this.provideSyncHttpClientProvider = DoubleCheck.provider(SyncModule_ProvideSyncHttpClientFactory.create(syncModuleParam));
      this.provideNetworkConnectorProvider = DoubleCheck.provider(SyncModule_ProvideNetworkConnectorFactory.create(syncModuleParam));
    }

    @Override
    public void inject(SyncManager syncManager) {
      injectSyncManager(syncManager);
    }

    /**
     * Fields are set through SyncManager_MembersInjector: the client first, then the connector.
     * Both values come from cached providers, so two SyncManagers injected by one component share
     * the same instances.
     */
    private SyncManager injectSyncManager(SyncManager instance) {
      SyncManager_MembersInjector.injectSyncClient(instance, provideSyncHttpClientProvider.get());
      SyncManager_MembersInjector.injectConnector(instance, provideNetworkConnectorProvider.get());
      return instance;
    }
  }
}
