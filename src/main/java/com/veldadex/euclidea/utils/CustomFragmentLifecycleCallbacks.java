package com.veldadex.euclidea.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.f;

/**
 * Each override calls super first and then logs one debug line naming the stage. The tag is the
 * fragment's simple class name, so lines can be filtered by fragment type.
 */
public class CustomFragmentLifecycleCallbacks extends f.b {

    /**
     * The tag comes from the fragment argument, not from this class, so every fragment reported
     * here appears under its own name.
     */
    @Override
    public void a(f fm, Fragment f) {
        super.a(fm, f);
        Log.d(f.getClass().getSimpleName(), "onFragmentStarted()");
    }

    @Override
    public void a(f fm, Fragment f, Context context) {
        super.a(fm, f, context);
        Log.d(f.getClass().getSimpleName(), "onFragmentPreAttached()");
    }

    @Override
    public void a(f fm, Fragment f, View v, Bundle savedInstanceState) {
        super.a(fm, f, v, savedInstanceState);
        Log.d(f.getClass().getSimpleName(), "onFragmentViewCreated()");
    }

    @Override
    public void b(f fm, Fragment f) {
        super.b(fm, f);
        Log.d(f.getClass().getSimpleName(), "onFragmentResumed()");
    }

    @Override
    public void b(f fm, Fragment f, Context context) {
        super.b(fm, f, context);
        Log.d(f.getClass().getSimpleName(), "onFragmentAttached()");
    }

    @Override
    public void b(f fm, Fragment f, Bundle savedInstanceState) {
        super.b(fm, f, savedInstanceState);
        Log.d(f.getClass().getSimpleName(), "onFragmentCreated()");
    }

    @Override
    public void c(f fm, Fragment f) {
        super.c(fm, f);
        Log.d(f.getClass().getSimpleName(), "onFragmentPaused()");
    }

    @Override
    public void c(f fm, Fragment f, Bundle savedInstanceState) {
        super.c(fm, f, savedInstanceState);
        Log.d(f.getClass().getSimpleName(), "onFragmentActivityCreated()");
    }

    @Override
    public void d(f fm, Fragment f) {
        super.d(fm, f);
        Log.d(f.getClass().getSimpleName(), "onFragmentStopped()");
    }

    @Override
    public void d(f fm, Fragment f, Bundle outState) {
        super.d(fm, f, outState);
        Log.d(f.getClass().getSimpleName(), "onFragmentSaveInstanceState()");
    }

    @Override
    public void e(f fm, Fragment f) {
        super.e(fm, f);
        Log.d(f.getClass().getSimpleName(), "onFragmentViewDestroyed()");
    }

    @Override
    public void f(f fm, Fragment f) {
        super.f(fm, f);
        Log.d(f.getClass().getSimpleName(), "onFragmentDestroyed()");
    }

    @Override
    public void g(f fm, Fragment f) {
        super.g(fm, f);
        Log.d(f.getClass().getSimpleName(), "onFragmentDetached()");
    }
}
