/*
 * Logs each fragment lifecycle step at debug level, tagged with the fragment's simple class name,
 * after the base class has handled it. It does nothing until it is registered on a FragmentManager
 * through registerFragmentLifecycleCallbacks, and it changes no fragment or Bundle state.
 */
package com.veldadex.euclidea.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class CustomFragmentLifecycleCallbacks extends FragmentManager.FragmentLifecycleCallbacks {

    @Override
    public void onFragmentStarted(FragmentManager fm, Fragment f) {
        super.onFragmentStarted(fm, f);
        // Tagging by class name lets logcat be filtered per fragment type; two instances of one
        // class share a tag.
        Log.d(f.getClass().getSimpleName(), "onFragmentStarted()");
    }

    /**
     * Pre-attach fires before the fragment's onAttach and attached fires after it, so the two log
     * lines bracket it.
     */
    @Override
    public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) {
        super.onFragmentPreAttached(fm, f, context);
        Log.d(f.getClass().getSimpleName(), "onFragmentPreAttached()");
    }

    /**
     * Fires right after the fragment's onViewCreated, with the created view in v.
     */
    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
        super.onFragmentViewCreated(fm, f, v, savedInstanceState);
        Log.d(f.getClass().getSimpleName(), "onFragmentViewCreated()");
    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        super.onFragmentResumed(fm, f);
        Log.d(f.getClass().getSimpleName(), "onFragmentResumed()");
    }

    @Override
    public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
        super.onFragmentAttached(fm, f, context);
        Log.d(f.getClass().getSimpleName(), "onFragmentAttached()");
    }

    @Override
    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        super.onFragmentCreated(fm, f, savedInstanceState);
        Log.d(f.getClass().getSimpleName(), "onFragmentCreated()");
    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment f) {
        super.onFragmentPaused(fm, f);
        Log.d(f.getClass().getSimpleName(), "onFragmentPaused()");
    }

    @Override
    public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        super.onFragmentActivityCreated(fm, f, savedInstanceState);
        Log.d(f.getClass().getSimpleName(), "onFragmentActivityCreated()");
    }

    @Override
    public void onFragmentStopped(FragmentManager fm, Fragment f) {
        super.onFragmentStopped(fm, f);
        Log.d(f.getClass().getSimpleName(), "onFragmentStopped()");
    }

    /**
     * Logs only; outState is passed through with nothing added.
     */
    @Override
    public void onFragmentSaveInstanceState(FragmentManager fm, Fragment f, Bundle outState) {
        super.onFragmentSaveInstanceState(fm, f, outState);
        Log.d(f.getClass().getSimpleName(), "onFragmentSaveInstanceState()");
    }

    /**
     * A view can be destroyed while its fragment lives on, for example on the back stack, so this
     * line may appear without a following onFragmentDestroyed.
     */
    @Override
    public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
        super.onFragmentViewDestroyed(fm, f);
        Log.d(f.getClass().getSimpleName(), "onFragmentViewDestroyed()");
    }

    @Override
    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
        super.onFragmentDestroyed(fm, f);
        Log.d(f.getClass().getSimpleName(), "onFragmentDestroyed()");
    }

    /**
     * Last callback for a fragment instance.
     */
    @Override
    public void onFragmentDetached(FragmentManager fm, Fragment f) {
        super.onFragmentDetached(fm, f);
        Log.d(f.getClass().getSimpleName(), "onFragmentDetached()");
    }
}
