/*
 * Builds the AppComponent. The Builder must be given a ContextModule before build.
 * AppComponentImpl wraps that module's factory in a DoubleCheck provider, so every getContext call
 * returns the same Context instance.
 */
package com.veldadex.euclidea.dagger;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@DaggerGenerated
public final class DaggerAppComponent {
  private DaggerAppComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private ContextModule contextModule;

    private Builder() {
    }

    public AppComponent build() {
      // build throws if contextModule was never set. No default module is created here, because
      // ContextModule has no no-argument constructor.
      Preconditions.checkBuilderRequirement(contextModule, ContextModule.class);
      return new AppComponentImpl(contextModule);
    }

    public Builder contextModule(ContextModule contextModule) {
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }
  }

  public static final class AppComponentImpl implements AppComponent {
    private final AppComponentImpl appComponentImpl = this;

    Provider<Context> provideContextProvider;

    public AppComponentImpl(ContextModule contextModuleParam) {

      initialize(contextModuleParam);

    }

    private void initialize(final ContextModule contextModuleParam) {
      // DoubleCheck calls the factory once and caches the result, which gives the @Singleton scope
      // its effect within this component instance.
      this.provideContextProvider = DoubleCheck.provider(ContextModule_ProvideContextFactory.create(contextModuleParam));
    }

    @Override
    public Context getContext() {
      // The first call creates the cached value through ContextModule_ProvideContextFactory. Later
      // calls return that same cached value.
      return provideContextProvider.get();
    }
  }
}
