/*
 * Dagger component that exposes one singleton Android Context, supplied by ContextModule.
 */
package com.veldadex.euclidea.dagger;

import android.content.Context;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = {ContextModule.class})
public interface AppComponent {
    Context getContext();
}
