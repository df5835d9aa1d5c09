/*
 * Shows a full-screen splash layout with a spinner while the application is initialized off the
 * main thread, then opens MainActivity and closes itself. onCreate starts an AsyncTaskLoader whose
 * background work initializes the application and loads the database, and onLoadFinished then
 * moves on to MainActivity. If the loader is reset, startInitTask runs initialization and
 * navigation through a callback passed to Utils.getEuclideaApplication instead.
 */
package com.veldadex.euclidea.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.veldadex.euclidea.EuclideaApplication;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.Spinner;
import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.utils.LocaleUtils;
import com.veldadex.euclidea.utils.Utils;

import unnamed.Banner;

public class SplashScreen extends FragmentActivity implements LoaderManager.LoaderCallbacks<Void> {

    private static final String TAG = "SplashScreen";
    private static final int INIT_LOADER_ID = 1;
    private static final int SPLASH_SECONDS = 5;
    private static final long ONE_SECOND_MILLIS = 1 * 1000;

    private void showSpinner() {
        new Spinner(this).show();
    }

    final void initApplication() {
        ((EuclideaApplication) getApplicationContext()).initialize();
    }

    final void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash from the back stack, so pressing Back in MainActivity does
        // not return here.
        finish();
    }

    /**
     * While the app is not yet initialized, runs initialization first and only then opens
     * MainActivity.
     */
    private void startInitTask() {
        Utils.getEuclideaApplication(getApplicationContext(), new Runnable() {
            @Override
            public void run() {
                initApplication();
                openMainActivity();
            }
        });
    }

    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) {
        // Only the init loader id is served; any other id gets null.
        if (id == INIT_LOADER_ID) {
            return new InitAppLoader(this);
        }
        return null;
    }

    @Override
    public void onLoaderReset(Loader<Void> loader) {
        // After a reset, initialization is redone through startInitTask rather than the loader,
        // unless the loader already did it.
        startInitTask();
    }

    @Override
    public void onLoadFinished(Loader<Void> loader, Void data) {
        // Navigation is tied to the init loader's id, so a result from any other loader does not
        // open MainActivity.
        if (loader.getId() == INIT_LOADER_ID)
            openMainActivity();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context with the chosen locale makes every resource this activity
        // loads use that locale.
        super.attachBaseContext(LocaleUtils.applyLocale(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Banner.showBanner(this);

        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the layout inflates without a title bar and in
        // full screen.
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        setContentView(R.layout.splash_screen);

        showSpinner();

        // initLoader reuses an existing loader with this id after a configuration change instead
        // of starting initialization again.
        getSupportLoaderManager().initLoader(INIT_LOADER_ID, savedInstanceState, this);
    }

    /**
     * Static, so the loader holds no reference to the activity while it runs in the background.
     */
    static class InitAppLoader extends AsyncTaskLoader<Void> {

        InitAppLoader(Context context) {
            super(context);
        }

        @Override
        public Void loadInBackground() {
            return initializeApp();
        }

        public Void initializeApp() {

            // A Loader keeps the application context, so this check depends on the app's
            // Application class. The application is initialized before the database is loaded.
            if (getContext() instanceof EuclideaApplication) {
                ((EuclideaApplication) getContext()).initialize();
                DatabaseManager.getInstance().loadDatabase();
            } else {
                D();
            }

            return null;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // AsyncTaskLoader does not begin work on its own, so without forceLoad
            // loadInBackground would never run. It also reruns each time loading starts again.
            forceLoad();
        }
    }

}
