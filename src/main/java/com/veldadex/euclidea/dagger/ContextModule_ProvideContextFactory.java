/*
 * Dagger uses this factory to get the Context from a ContextModule. get() delegates to the static
 * provideContext, which calls the module's provider method and passes the result through
 * Preconditions.checkNotNullFromProvides.
 */
package com.veldadex.euclidea.dagger;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ContextModule_ProvideContextFactory implements Factory<Context> {
  private final ContextModule module;

  private ContextModule_ProvideContextFactory(ContextModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static ContextModule_ProvideContextFactory create(ContextModule module) {
    return new ContextModule_ProvideContextFactory(module);
  }

  public static Context provideContext(ContextModule instance) {
    // If the module returns null, this call throws rather than letting null into the graph.
    return Preconditions.checkNotNullFromProvides(instance.provideContext());
  }
}
