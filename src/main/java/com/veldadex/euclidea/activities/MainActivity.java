/*
 * Acts as the launcher screen. On a first launch it shows a splash layout with a delayed spinner
 * while InitAppLoader initialises the application on a background thread, then replaces the splash
 * with the main layout, fades it in and wires up the quote, settings, statistics, ads and hidden
 * unlock controls. The activityStarted and activityResumed flags track the lifecycle so that
 * startApp, which can run after onStart or onResume have already returned early, can catch up on
 * listener registration and resume work. A level left open by a previous process is reopened
 * through ResumeAfterInit once the app is both initialised and resumed. Most lifecycle callbacks
 * are also passed on to the auth and orientation build adapters.
 */
package com.veldadex.euclidea.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.veldadex.euclidea.EuclideaApplication;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.Spinner;
import com.veldadex.euclidea.builds.AuthBuildAdapter;
import com.veldadex.euclidea.builds.OrientationBuildAdapter;
import com.veldadex.euclidea.dialogs.ExitDialog;
import com.veldadex.euclidea.dialogs.UniversalDialog;
import com.veldadex.euclidea.dialogs.utils.DialogUtils;
import com.veldadex.euclidea.fragments.AdsFragment;
import com.veldadex.euclidea.fragments.SettingsWrapperFragment;
import com.veldadex.euclidea.fragments.StatisticFragment;
import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.Pack;
import com.veldadex.euclidea.utils.AnimateUtils;
import com.veldadex.euclidea.utils.CheatCodeDispatcher;
import com.veldadex.euclidea.utils.DiscoveredQuotes;
import com.veldadex.euclidea.utils.IntentUtils;
import com.veldadex.euclidea.utils.LocaleUtils;
import com.veldadex.euclidea.utils.Quote;
import com.veldadex.euclidea.utils.TextInputUtils;
import com.veldadex.euclidea.utils.UIUtils;
import com.veldadex.euclidea.utils.Utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class MainActivity extends FragmentActivity
        implements LoaderManager.LoaderCallbacks<Boolean>, PropertyChangeListener {
    private static final String TAG = "MainActivity";
    private static final int INIT_LOADER_ID = 1;
    private static final String SETTINGS_WINDOW_VISIBILITY = "settingsWindowVisibility";
    private static final String STATISTIC_WINDOW_VISIBILITY = "statisticWindowVisibility";
    /**
     * The spinner appears only if initialisation takes longer than this, so short loads never
     * flash it.
     */
    private static final long SPINNER_DELAY_MILLIS = 1000;
    /**
     * Once the spinner is visible it stays for at least this long. See startAppWhenSpinnerDone for
     * the arithmetic.
     */
    private static final long SPINNER_MIN_SHOW_MILLIS = 500;
    private static final long START_SCREEN_FADE_MILLIS = 400;
    /**
     * Delay in milliseconds given to the delayed-press listener on the left quote that reveals the
     * unlock field.
     */
    private static final int CHEAT_CODE_REVEAL_DELAY_MILLIS = 5000;

    private SettingsWrapperFragment settingsFragment;
    private StatisticFragment statisticFragment;
    private AdsFragment adsFragment;
    /**
     * Guards against adding this activity to the UserManager listeners twice, and against removing
     * it when it was never added.
     */
    private boolean userManagerListenerRegistered;
    /**
     * activityStarted and activityResumed mirror the lifecycle. startApp reads them to redo the
     * start and resume work that was skipped while the app was not yet initialised.
     */
    private boolean activityStarted;
    private boolean activityResumed;

    private final AuthBuildAdapter authBuildAdapter = new AuthBuildAdapter();
    private final OrientationBuildAdapter orientationBuildAdapter = new OrientationBuildAdapter();

    private final Handler spinnerHandler = new Handler(Looper.getMainLooper());
    /**
     * Uptime at which the spinner became visible. It stays 0 if the spinner never showed, and
     * startAppWhenSpinnerDone treats 0 as no minimum wait.
     */
    private long spinnerShownAtMillis;
    private Spinner loadingSpinner;
    /**
     * Posted with SPINNER_DELAY_MILLIS by startLoadingAnimation and run on the main looper. It
     * records the show time before making the view visible and starting a new Spinner.
     */
    private final Runnable showLoadingAnimation = new Runnable() {
        @Override
        public void run() {
            spinnerShownAtMillis = SystemClock.uptimeMillis();
            findViewById(R.id.loadingSpinnerView).setVisibility(View.VISIBLE);
            loadingSpinner = new Spinner(MainActivity.this);
            loadingSpinner.start();
        }
    };

    private void fadeInStartScreen() {
        View content = findViewById(android.R.id.content);
        // The content starts fully transparent so the fade runs from 0 to 1 over
        // START_SCREEN_FADE_MILLIS.
        content.setAlpha(0f);
        content.animate()
                .alpha(1f)
                .setDuration(START_SCREEN_FADE_MILLIS)
                .setInterpolator(new DecelerateInterpolator())
                .withLayer(); // Use the GPU during the fade
    }

    private DiscoveredQuotes discoveredQuotes;

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleUtils.onAttach(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is not the root of its task, yet it was started by a launcher MAIN intent.
        // This instance is closed so the task's existing activities stay in front, and the return
        // skips all setup.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }
        // This only logs. The level is actually reopened in resumeActivityOfPreviousProcess once
        // the app is initialised and resumed.
        if (ResumeAfterInit.peek(this) != null) {
            Log.i(TAG, "A level waits to be shown again after initialisation");
        }
        // The theme is set before initAppIfNeeded calls setContentView.
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setBackgroundDrawableResource(R.color.spinner_bg);
        UIUtils.hideNavigation(getWindow());
        initAppIfNeeded(savedInstanceState);
    }

    private void initAppIfNeeded(@Nullable Bundle savedInstanceState) {
        // There are two paths. An uninitialised app gets the splash layout, which stays until
        // startApp swaps in activity_main. An initialised app gets the main layout at once, and
        // only this path passes savedInstanceState on to setupViews.
        if (!Utils.isAppInitialized(getApplicationContext())) {
            getSupportLoaderManager().initLoader(INIT_LOADER_ID, null, this);
            setContentView(R.layout.splash_screen);
            UIUtils.applySystemBarInsets(this);
            startLoadingAnimation();
            return;
        }
        setContentView(R.layout.activity_main);
        UIUtils.applySystemBarInsets(this);
        setupViews(savedInstanceState);
    }

    /**
     * Called from onLoaderReset. The runnable initialises the app and then takes the same
     * spinner-aware route to the start screen as a successful load.
     */
    private void initInMainThreadIfNeeded() {
        Utils.getEuclideaApplication(getApplicationContext(), new Runnable() {
            @Override
            public void run() {
                initApp();
                startAppWhenSpinnerDone();
            }
        });
    }

    private void initApp() {
        ((EuclideaApplication) getApplicationContext()).initApp();
    }

    /**
     * Both buttons finish the activity, so a failed initialisation ends with this dialog and then
     * the activity closing. The dialog is skipped when the activity is already finishing or
     * destroyed.
     */
    private void onInitializationFailed() {
        Log.e(TAG, "App initialization failed, the start screen is not shown.");
        stopLoadingAnimation();
        if (!isFinishing() && !isDestroyed()) {
            new UniversalDialog()
                    .setTitleId(R.string.authErrorTitle)
                    .setConfirmButton(R.string.ok)
                    .setClickListener(new UniversalDialog.ClickListener() {
                        @Override
                        public void onCancelButtonClick() {
                            finish();
                        }

                        @Override
                        public void onConfirmButtonClick() {
                            finish();
                        }
                    })
                    .show(this);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // On the initialised path, setupViews in onCreate has already looked these fragments up.
        // On the splash path they are still null at this point.
        UIUtils.setVisibilityFromBundle(settingsFragment, SETTINGS_WINDOW_VISIBILITY, savedInstanceState);
        UIUtils.setVisibilityFromBundle(statisticFragment, STATISTIC_WINDOW_VISIBILITY, savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        activityResumed = true;
        // Before initialisation, the resume work is deferred. startApp calls resumeInitializedApp
        // itself if activityResumed is still true by then.
        if (!Utils.isAppInitialized(getApplicationContext())) {
            return;
        }
        resumeInitializedApp();
        resumeActivityOfPreviousProcess();
    }

    private void resumeInitializedApp() {
        authBuildAdapter.onResume();
        UIUtils.hideNavigation(getWindow());
        UIUtils.applySystemBarInsets(MainActivity.this);
    }

    @Override
    public void onStart() {
        super.onStart();
        activityStarted = true;
        // This does nothing until the app is initialised. startApp repeats the call if the
        // activity is started by then.
        registerUserManagerListenerIfReady();
    }

    @Override
    public void onPause() {
        // The flag is cleared before super so that a startApp posted later sees that the activity
        // is no longer resumed.
        activityResumed = false;
        super.onPause();
        authBuildAdapter.onPause();
    }

    @Override
    public void onStop() {
        // Unregistering here keeps the UserManager listener active only between onStart and
        // onStop.
        activityStarted = false;
        unregisterUserManagerListener();
        super.onStop();
    }

    private void registerUserManagerListenerIfReady() {
        if (!userManagerListenerRegistered && Utils.isAppInitialized(getApplicationContext())) {
            UserManager.getManager().addChangeListener(this);
            userManagerListenerRegistered = true;
        }
    }

    private void unregisterUserManagerListener() {
        if (userManagerListenerRegistered) {
            UserManager.getManager().removeChangeListener(this);
            userManagerListenerRegistered = false;
        }
    }

    @Override
    public void onDestroy() {
        // Removes both a pending spinner show and a delayed startApp, so neither runs after
        // destruction.
        spinnerHandler.removeCallbacksAndMessages(null);
        unregisterUserManagerListener();
        authBuildAdapter.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        UIUtils.putVisibilityToBundle(settingsFragment, SETTINGS_WINDOW_VISIBILITY, outState);
        UIUtils.putVisibilityToBundle(statisticFragment, STATISTIC_WINDOW_VISIBILITY, outState);
        authBuildAdapter.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        authBuildAdapter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        authBuildAdapter.onRestart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        authBuildAdapter.onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            UIUtils.hideNavigation(getWindow());
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the first layer that applies, in order: a focused unlock field, then
        // settings, statistics, ads, and otherwise the exit dialog. The auth adapter receives the
        // event in every case.
        EditText unlock = findViewById(R.id.unlock_field);
        EditText unlockText = findViewById(R.id.unlockText);
        if (unlockText != null && unlockText.hasFocus()) {
            unlockText.setVisibility(View.INVISIBLE);
        } else if (unlock != null && unlock.hasFocus()) {
            unlock.setVisibility(View.INVISIBLE);
        } else if (settingsFragment != null && settingsFragment.isVisible()) {
            settingsFragment.onBackPressed();
        } else if (statisticFragment != null && statisticFragment.isVisible()) {
            statisticFragment.onClickCloseButton();
        } else if (adsFragment != null && adsFragment.isVisible()) {
            adsFragment.onClickCloseButton();
        } else {
            final ExitDialog exitDialog = new ExitDialog();
            DialogUtils.showDialog(exitDialog, this);
        }
        authBuildAdapter.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While the app is uninitialised the splash layout is showing, so orientation handling is
        // skipped.
        if (!Utils.isAppInitialized(getApplicationContext())) {
            return;
        }
        orientationBuildAdapter.onConfigurationChanged(newConfig, this);
    }

    private void startLoadingAnimation() {
        // The spinner view is kept invisible but still occupies its space until the delayed
        // runnable shows it.
        findViewById(R.id.loadingSpinnerView).setVisibility(View.INVISIBLE);
        spinnerHandler.postDelayed(showLoadingAnimation, SPINNER_DELAY_MILLIS);
    }

    private void stopLoadingAnimation() {
        // Removing the callback covers the case where the spinner has not appeared yet. In that
        // case loadingSpinner is still null and there is nothing to stop.
        spinnerHandler.removeCallbacks(showLoadingAnimation);
        if (loadingSpinner != null) {
            loadingSpinner.stop();
        }
    }

    @NonNull
    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // Builds the background initialiser for the single loader id this activity uses.
        if (id == INIT_LOADER_ID) {
            return new InitAppLoader(this);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
        if (loader.getId() != INIT_LOADER_ID) {
            return;
        }
        // A null or false result counts as failure and shows the error dialog.
        if (Boolean.TRUE.equals(success)) {
            startAppWhenSpinnerDone();
            getSupportLoaderManager().destroyLoader(loader.getId());
        } else {
            onInitializationFailed();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        initInMainThreadIfNeeded();
    }

    private void startApp() {
        // startApp may arrive through a delayed post, so the activity can have ended in the
        // meantime.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // A reported success is checked against the application's own flag before the main layout
        // replaces the splash.
        if (!Utils.isAppInitialized(getApplicationContext())) {
            onInitializationFailed();
            return;
        }
        stopLoadingAnimation();
        setContentView(R.layout.activity_main);
        UIUtils.applySystemBarInsets(this);
        setupViews(null);
        fadeInStartScreen();
        // Show the pending level again if the process died while it was open
        resumeActivityOfPreviousProcess();
        // If onStart or onResume ran while the app was uninitialised, their work was skipped, and
        // these calls make up for it.
        if (activityStarted) {
            registerUserManagerListenerIfReady();
        }
        if (activityResumed) {
            resumeInitializedApp();
        }
    }

    private void resumeActivityOfPreviousProcess() {
        // Called from both onResume and startApp, so whichever of the two comes last does the
        // reopening. It requires a resumed, non-finishing activity and an initialised app.
        if (!activityResumed || isFinishing() || !Utils.isAppInitialized(getApplicationContext())) {
            return;
        }
        ResumeAfterInit.Pending pending = ResumeAfterInit.peek(this);
        if (pending == null) {
            return;
        }
        Intent levelIntent = LevelActivity.resumeIntent(this, pending.state);
        // No intent can be built from the saved state, so the pending entry is acknowledged with
        // its token and nothing is opened.
        if (levelIntent == null) {
            ResumeAfterInit.acknowledge(this, pending.token);
            return;
        }
        // The token travels to the level screen under the resumeAfterInitToken extra.
        levelIntent.putExtra("resumeAfterInitToken", pending.token);
        String levelId = levelIntent.getStringExtra("levelId");
        Pack pack = LevelManager.getManager().packWithLevelId(levelId);
        try {
            // A level whose pack is not found opens on its own. Otherwise the pack's level list is
            // stacked beneath it.
            if (pack == null) {
                startActivity(levelIntent);
            } else {
                Intent levelsIntent = new Intent(this, LevelsActivity.class);
                levelsIntent.putExtra("packId", pack.packId);
                // Open the level on top of the level list of its pack
                startActivities(new Intent[]{levelsIntent, levelIntent});
            }
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e(TAG, "Cannot show again the level of the previous process: ", e);
            return;
        }
        authBuildAdapter.finishIfNeeded(this);
    }

    private void startAppWhenSpinnerDone() {
        spinnerHandler.removeCallbacks(showLoadingAnimation);
        // Examples: with the spinner shown at 10,000 ms and the call at 10,200 ms, the delay is
        // 500 - 200 = 300 ms. With the call at 10,700 ms, the delay is -200 and startApp runs now.
        // If the spinner never showed, the delay is 0. Removing the callback first keeps the
        // spinner from appearing later.
        long delayMillis = spinnerShownAtMillis == 0
                ? 0
                : SPINNER_MIN_SHOW_MILLIS - (SystemClock.uptimeMillis() - spinnerShownAtMillis);
        if (delayMillis <= 0) {
            startApp();
        } else {
            spinnerHandler.postDelayed(this::startApp, delayMillis);
        }
    }

    private void setupViews(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The last played pack is cleared every time the main screen is set up.
        ProgressManager.getManager().setLastPlayedPack(null);
        settingsFragment = (SettingsWrapperFragment) getSupportFragmentManager().findFragmentById(R.id.settingsFragment);
        statisticFragment = (StatisticFragment) getSupportFragmentManager().findFragmentById(R.id.statisticFragment);
        adsFragment = (AdsFragment) getSupportFragmentManager().findFragmentById(R.id.adsFragment);

        final EditText unlockField = findViewById(R.id.unlock_field);

        unlockField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only an ENTER key-down is handled. Returning false leaves every key event
                // unconsumed.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Whether or not the text matches, the field is hidden and the keyboard closed
                    // once ENTER is pressed.
                    if (CheatCodeDispatcher.isMainScreenUnlock(unlockField.getText().toString())) {
                        ProgressManager.getManager().setPacksUnlocked(true);
                        String packId = ProgressManager.getManager().onSuccessPurchases();
                        // When onSuccessPurchases returns a pack id, the packs screen opens for it
                        // and finishIfNeeded follows.
                        if (packId != null) {
                            startActivity(IntentUtils.toPacksIntent(MainActivity.this, "", packId, false));
                            authBuildAdapter.finishIfNeeded(MainActivity.this);
                        }
                    }
                    unlockField.setVisibility(View.INVISIBLE);
                    TextInputUtils.hideSoftKeyboard(unlockField, MainActivity.this);
                }
                return false;
            }
        });
        // Registers the runnable on the left quote with CHEAT_CODE_REVEAL_DELAY_MILLIS. The
        // runnable reveals the unlock field and opens the keyboard.
        UIUtils.setDelayedPressListener(findViewById(R.id.quoteLeft), CHEAT_CODE_REVEAL_DELAY_MILLIS, new Runnable() {
            @Override
            public void run() {
                unlockField.setVisibility(View.VISIBLE);
                TextInputUtils.showSoftKeyboard(unlockField, MainActivity.this);
            }
        });
        UIUtils.setSingleClickListener(findViewById(R.id.settingsBtn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsFragment.setVisibility(true);
            }
        });
        UIUtils.setSingleClickListener(findViewById(R.id.statisticBtn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The statistics are redrawn on every open, before the fade-in.
                statisticFragment.drawStatistics();
                AnimateUtils.animateFadeIn(statisticFragment.getView());
            }
        });
        UIUtils.setSingleClickListener(findViewById(R.id.ads_new_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimateUtils.animateFadeIn(adsFragment.getView());
            }
        });
        setupQuotes();
        // Stores the orientation this layout was built in, for the orientation adapter.
        orientationBuildAdapter.saveCurrentOrientation(getResources().getConfiguration().orientation);
        // savedInstanceState is null when this comes from startApp.
        authBuildAdapter.addAuthToMainActivity(this, savedInstanceState);
    }

    /**
     * Called from setupViews and again whenever the current user changes, building a new
     * DiscoveredQuotes each time.
     */
    private void setupQuotes() {
        discoveredQuotes = new DiscoveredQuotes(this);
        final Quote quote = discoveredQuotes.getQuoteToShow();
        final TextView quoteText = findViewById(R.id.quoteText);
        quoteText.setText(quote.getText());
        final TextView quoteAuthor = findViewById(R.id.quoteAuthor);
        quoteAuthor.setText(quote.getAuthor());
        // When the quote cannot change, no click listener is attached.
        if (!discoveredQuotes.isAvailableToChange()) {
            return;
        }
        final RelativeLayout quoteContainer = findViewById(R.id.quoteContainer);
        UIUtils.setSingleClickListener(quoteContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next quote is chosen at click time. The new text is set only in
                // endAnimation, which runs after quoteText has faded out, and then both views fade
                // back in.
                final Quote quote = discoveredQuotes.getQuoteToShow();
                Runnable endAnimation = new Runnable() {
                    @Override
                    public void run() {
                        quoteText.setText(quote.getText());
                        quoteAuthor.setText(quote.getAuthor());
                        AnimateUtils.animateFadeIn(quoteText);
                        AnimateUtils.animateFadeIn(quoteAuthor);
                        TransitionManager.beginDelayedTransition(quoteContainer);
                    }
                };
                AnimateUtils.animateFadeOut(quoteText, endAnimation);
                AnimateUtils.animateFadeOut(quoteAuthor);
            }
        });
    }

    /**
     * Relies on setupViews having assigned settingsFragment.
     */
    public void onAcceptReset() {
        settingsFragment.onAcceptReset();
    }

    public void launchGame(View view) {
        final Intent intent = new Intent(MainActivity.this, PacksActivity.class);
        startActivity(intent);
        // PacksActivity is started first, and then the auth adapter decides whether to finish this
        // activity.
        authBuildAdapter.finishIfNeeded(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only a change of currentUserKey reloads the quote. Other properties are ignored.
        if ("currentUserKey".equals(event.getPropertyName())) {
            setupQuotes();
        }
    }

    /**
     * The loading and succeeded flags keep restarts from repeating work. After a success,
     * onStartLoading just delivers true again, and while a load is running no second forceLoad is
     * issued.
     */
    public static class InitAppLoader extends AsyncTaskLoader<Boolean> {
        private boolean loading;
        private boolean succeeded;

        private InitAppLoader(Context context) {
            super(context);
        }

        @Override
        public void onStartLoading() {
            super.onStartLoading();
            if (succeeded) {
                deliverResult(true);
            } else if (!loading) {
                loading = true;
                forceLoad();
            }
        }

        @Override
        public void deliverResult(Boolean success) {
            loading = false;
            // A null or false result leaves succeeded false, so the next start loads again.
            succeeded = Boolean.TRUE.equals(success);
            super.deliverResult(success);
        }

        @Override
        public Boolean loadInBackground() {
            // Native libraries are loaded even before the context check.
            EuclideaApplication.ensureNativeLibrariesLoaded();
            // The Loader holds the application context, so this checks the application class
            // itself.
            if (!(getContext() instanceof EuclideaApplication)) {
                Log.e(TAG, "Cannot initialize the app: the application context is not an EuclideaApplication.");
                return false;
            }
            try {
                ((EuclideaApplication) getContext()).initApp();
                DatabaseManager.getManager().closeRealm();
                return true;
            } catch (RuntimeException | Error e) {
                Log.e(TAG, "Error on app initialization: ", e);
                return false;
            }
        }

        @Override
        public void onCanceled(Boolean data) {
            // A cancelled load clears the loading flag so the next onStartLoading can call
            // forceLoad again.
            loading = false;
            super.onCanceled(data);
        }
    }
}
