/*
 * Runs one construction level: it loads the level's task into a GameView that draws with the
 * application's shared GMGameControl, manages the overlay fragments around it, and reacts to
 * GameView and ProgressManager callbacks. goToLevel is the central path. It either decodes the
 * level afresh or rebuilds the screen from a state Bundle, then refreshes the tools, the hints and
 * the navigation buttons. Task-status callbacks lead to handleResult, which scores the
 * construction, registers it, may save it as a solution and schedules the result window. The flags
 * isSettingUpLevelGame and isRotating hold back result handling while the game is being decoded or
 * while state is being restored.
 */
package com.veldadex.euclidea.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldadex.coregeom.GMRender;
import com.veldadex.coregeom.GMTaskFormat;
import com.veldadex.coregeom.GMToolInfo;
import com.veldadex.coregeom.GMToolManager;
import com.veldadex.coregeom.GameView;
import com.veldadex.coregeom.wrapper.GMFigureType;
import com.veldadex.coregeom.wrapper.GMGameControl;
import com.veldadex.coregeom.wrapper.GMGameMode;
import com.veldadex.coregeom.wrapper.GMLoadDiagnostic;
import com.veldadex.coregeom.wrapper.GMTaskStatus;
import com.veldadex.euclidea.EuclideaApplication;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.adapters.HintsAdapter;
import com.veldadex.euclidea.adapters.ToolsAdapter;
import com.veldadex.euclidea.builds.BillingBuildAdapter;
import com.veldadex.euclidea.dialogs.BuyHintsDialog;
import com.veldadex.euclidea.dialogs.ExploreDialog;
import com.veldadex.euclidea.dialogs.LoadFailureDialog;
import com.veldadex.euclidea.dialogs.VHelpDialog;
import com.veldadex.euclidea.dialogs.VHintDialog;
import com.veldadex.euclidea.dialogs.utils.DialogUtils;
import com.veldadex.euclidea.fragments.BuyNightModeFragment;
import com.veldadex.euclidea.fragments.GlossaryFragment;
import com.veldadex.euclidea.fragments.HintDetailsFragment;
import com.veldadex.euclidea.fragments.HintFragment;
import com.veldadex.euclidea.fragments.HintWrapperFragment;
import com.veldadex.euclidea.fragments.InformationFragment;
import com.veldadex.euclidea.fragments.LevelInfoFragment;
import com.veldadex.euclidea.fragments.LevelMenuFragment;
import com.veldadex.euclidea.fragments.LevelResultFragment;
import com.veldadex.euclidea.fragments.RulesFragment;
import com.veldadex.euclidea.fragments.SavedSolutionFragment;
import com.veldadex.euclidea.loading.LoadFailure;
import com.veldadex.euclidea.loading.UnreadableSaveStore;
import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.managers.HintManager;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.managers.LevelResultWithDeviceInfoManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.managers.ResourceManager;
import com.veldadex.euclidea.managers.SavedSolutionManager;
import com.veldadex.euclidea.managers.StatsManager;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.managers.observers.ProgressManagerObserver;
import com.veldadex.euclidea.models.AppliedEntitlement;
import com.veldadex.euclidea.models.Hint;
import com.veldadex.euclidea.models.Level;
import com.veldadex.euclidea.models.LevelInfo;
import com.veldadex.euclidea.models.LevelResult;
import com.veldadex.euclidea.models.Pack;
import com.veldadex.euclidea.models.SavedSolution;
import com.veldadex.euclidea.utils.AnimateUtils;
import com.veldadex.euclidea.utils.FormatUtils;
import com.veldadex.euclidea.utils.IntentUtils;
import com.veldadex.euclidea.utils.LocaleUtils;
import com.veldadex.euclidea.utils.ThemeUtils;
import com.veldadex.euclidea.utils.UIUtils;
import com.veldadex.euclidea.utils.tutorial.TEquilateralTutorial;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Registers itself with its GameView and with the ProgressManager singleton in onCreate, and
 * unregisters from both in onDestroy. When the inherited shouldBeIgnored flag is set, onCreate,
 * onDestroy and entitlement handling return early, so neither registration happens.
 */
public class LevelActivity extends CustomFragmentActivity implements GameView.Observer, ProgressManagerObserver {
    /**
     * Milliseconds between a solve that should be reported and the result window appearing; the
     * game view stays locked during this gap.
     */
    public static final long SHOW_RESULT_DELAY = 500L;
    /**
     * Longer result delay, in milliseconds, used in place of SHOW_RESULT_DELAY whenever the
     * TEquilateral tutorial object exists.
     */
    public static final long TEQUILATERAL_TUTORIAL_SHOW_RESULT_DELAY = 2000L;
    public static final String LEVEL_ID = "levelId";

    /**
     * Intent extra read in onCreate and handed to ResumeAfterInit.acknowledge; the only effect of
     * a positive answer here is a log line.
     */
    static final String RESUME_AFTER_INIT_TOKEN = "resumeAfterInitToken";

    private static final String TAG = LevelActivity.class.getSimpleName();
    /**
     * The keys below name the entries that saveStateToBundle writes and goToLevel reads back.
     * Renaming one stops bundles written under the old name from restoring, including bundles
     * forwarded to another process.
     */
    private static final String CURRENT_LEVEL_ID_KEY = "currentLevelId";
    private static final String LAST_HINT_DETAIL_ID_KEY = "lastHintDetailId";
    private static final String CURRENT_TOOL_TYPE_KEY = "currentToolType";
    private static final String UNLOCKED_PACK_ID_KEY = "unlockedPackId";
    private static final String COMPLETED_PACK_ID_KEY = "completedPackId";
    /**
     * Milliseconds onResume waits before restarting a running TEquilateral tutorial.
     */
    private static final int TEQUILATERAL_START_DELAY = 500;

    /**
     * These names are compared as plain strings with tool names from GMToolManager and with level
     * ids, so they must match those spellings exactly.
     */
    private static final String HAND_TOOL = "HandTool";
    private static final String CIRCLE_TOOL = "CircleTool";
    private static final String T_EQUILATERAL = "TEquilateral";
    private static final String ANGLE_60 = "Angle60";
    private static final String CURRENT_GMT_KEY = "currentGMT";
    private static final String UNREADABLE_GMT_KEY = "unreadableGMT";
    private static final String UNREADABLE_GMT_LEVEL_ID_KEY = "unreadableGMTLevelId";
    /**
     * Holds the pid of the process that saved the state; goToLevel compares it with the current
     * pid to decide whether the construction must be decoded from the bundle.
     */
    private static final String APP_PROCESS_ID = "AppProcessID";
    private static final String IS_HINT_WRAPPER_VISIBLE_KEY = "hintWrapperFragmentVisibility";
    private static final String IS_FIGURE_COUNTING_PAUSED_KEY = "isFigureCountingPausedKey";
    private static final String IS_RULES_WINDOW_VISIBLE_KEY = "rulesWindowVisibility";
    private static final String IS_SAVED_SOLUTION_VIEW_VISIBLE_KEY = "savedSolutionViewVisibility";
    private static final String IS_BUY_NIGHT_MODE_VIEW_VISIBLE_KEY = "buyNightModeViewVisibility";
    private static final String SELECTED_SAVED_SOLUTION_KEY = "selectedSavedSolution";
    private static final String IS_INFORMATION_WINDOW_VISIBLE_KEY = "informationWindowVisibility";
    private static final String IS_GLOSSARY_VISIBLE_KEY = "glossaryWindowVisibility";
    private static final String IS_EXPLORE_MODE_ON_KEY = "exploreModeOn";
    private static final String IS_EXPLORE_WINDOW_ALREADY_OPEN_KEY = "exploreWindowAlreadyOpen";
    private static final String IS_RESET_TO_INIT_BTN_VISIBLE_KEY = "resetToInitBtn";
    private static final String IS_MENU_VISIBLE_KEY = "menuVisibility";
    private static final String IS_RESULT_WINDOW_VISIBLE_KEY = "resultWindowVisibility";
    private static final String SHOULD_SHOW_RESULT_KEY = "shouldShowResult";
    private static final String SHOULD_MOVE_TO_PACK_GALLERY_KEY = "shouldMoveToPackGallery";
    private static final String IS_SOLVE_T_MOVE_KEY = "isSolveTMove";
    private static final String IS_V_HINT_DIALOG_SHOWN_KEY = "vHintDialogForAngle60HasBeenShownThisTime";
    private static final String IS_RESIZABLE_VIEW_LARGE_KEY = "resizableViewLargeWindow";

    private final BillingBuildAdapter billingBuildAdapter = new BillingBuildAdapter();

    private GameView gameView;
    private GMGameControl gameControl;
    private InformationFragment informationFragment;
    private View informationFragmentView;

    private HintFragment hintFragment;
    private HintDetailsFragment hintDetailsFragment;
    private HintWrapperFragment hintWrapperFragment;

    private RulesFragment rulesFragment;
    private View rulesFragmentView;

    public SavedSolutionFragment savedSolutionFragment;
    private View savedSolutionFragmentView;

    public BuyNightModeFragment buyNightModeFragment;

    private GlossaryFragment glossaryFragment;
    private View glossaryFragmentView;

    private LevelResultFragment resultFragment;
    private LevelInfoFragment resizableView;
    public String currentLevelId;
    public String lastHintDetailId;
    private Level level;
    private LevelInfo levelInfo;
    private LevelMenuFragment menuView;
    private boolean exploreModeOn = false;
    /**
     * Set while state is saved or restored, and cleared in onResume or on a fresh level load;
     * handleResult ignores solves while it is true.
     */
    private boolean isRotating = false;
    public boolean shouldShowResult;
    private boolean shouldShowVHelp;
    private boolean shouldMoveToPackGallery;
    private String unlockedPackId;
    private String completedPackId;
    private boolean isMoveToolTutorial;
    private boolean isSolveTMove = false;
    private ImageButton exploreButton;
    private ImageButton overlay;
    private ImageButton menuButton;
    public ImageButton resetToInitBtn;
    /**
     * Raised around decoding and around tool or mode changes so that task-status and point-move
     * callbacks fired by that work are not taken as the player's solves.
     */
    private boolean isSettingUpLevelGame = false;
    /**
     * Main-looper handler for the delayed result display. dismissResultOfPreviousLevel removes
     * every callback on it, so a pending result never appears over the next level.
     */
    private final Handler resultHandler = new Handler(Looper.getMainLooper());
    private boolean vHintDialogForAngle60HasBeenShownThisTime = false;
    private TextView movesLabel;
    private boolean isFigureCountingPaused = false;
    private boolean exploreWindowAlreadyOpen;
    private String currentTool;
    private ToolsAdapter toolsAdapter;
    /**
     * Index of the chosen saved solution. It is restored with a default of -1 when the bundle has
     * no entry.
     */
    public int selectedSavedSolution;
    private BroadcastReceiver purchaseReceiver;
    private boolean resetToInitBtnIsVisible;
    private LoadFailure lastLoadFailure;
    /**
     * Holds a construction that could not be decoded and could not be written to disk either.
     * saveStateToBundle forwards it so that a later goToLevel with state can retry writing it.
     */
    private String unreadableGmt;
    private String unreadableGmtLevelId;
    /**
     * Last non-zero render size in pixels pushed to gameControl; used to skip layout passes that
     * leave the size unchanged.
     */
    private int renderWidth;
    private int renderHeight;


    private String unlockHintsProductId;
    private String unlockNightModeProductId;

    private TEquilateralTutorial tutorial;

    @Override
    public Bundle stateToResumeAfterInit(Bundle bundle) {
        if (bundle == null) bundle = getIntent().getBundleExtra("switchModeBundle");
        if (bundle != null && bundle.getString(CURRENT_LEVEL_ID_KEY) != null) {
            return levelState(bundle);
        }
        return null;
    }

    @VisibleForTesting
    public static Bundle levelState(Bundle bundle) {
        Bundle out = new Bundle();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                out.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                out.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                out.putInt(key, (Integer) value);
            }
        }
        return out;
    }

    /**
     * Returns null when the state names no level or LevelManager does not know the id. Otherwise
     * the state travels as "switchModeBundle", which onCreate uses in place of savedInstanceState.
     */
    public static Intent resumeIntent(Context context, Bundle state) {
        String levelId = state.getString(CURRENT_LEVEL_ID_KEY);
        if (levelId == null || LevelManager.getManager().levelWithId(levelId) == null) {
            return null;
        }
        Intent intent = new Intent(context, LevelActivity.class);
        intent.putExtra(LEVEL_ID, levelId);
        intent.putExtra("switchModeBundle", state);
        return intent;
    }

    // Keeps an unreadable construction that was forwarded in the saved state
    private void retainForwardedUnreadableGmt(Bundle state) {
        String gmt = state.getString(UNREADABLE_GMT_KEY);
        if (gmt != null) retainUnreadableGmt(state.getString(UNREADABLE_GMT_LEVEL_ID_KEY), gmt);
    }

    /**
     * All retained constructions are filed under LoadFailure.Source.RESTORE. On success the
     * pending fields are cleared. On IOException the construction stays in memory, so the next
     * saveStateToBundle forwards it again and the next restore with state retries the write.
     */
    private void retainUnreadableGmt(String levelId, String gmt) {
        try {
            File saved = UnreadableSaveStore.inFilesDir(getFilesDir()).retain(
                    LoadFailure.Source.RESTORE, levelId, gmt, System.currentTimeMillis());
            Log.w(TAG, "Kept the unreadable construction of level " + levelId + " in " + saved);
            unreadableGmt = null;
            unreadableGmtLevelId = null;
        } catch (IOException e) {
            Log.e(TAG, "Cannot keep the unreadable construction of level " + levelId + ": ", e);
            unreadableGmt = gmt;
            unreadableGmtLevelId = levelId;
        }
    }

    @VisibleForTesting
    public GameView getGameView() {
        return gameView;
    }

    @VisibleForTesting
    public LoadFailure getLastLoadFailure() { return lastLoadFailure; }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldBeIgnored) return;
        Intent intent = getIntent();
        // ResumeAfterInit.acknowledge is always called, but its answer only decides whether a line
        // is logged.
        if (ResumeAfterInit.acknowledge(this, intent.getStringExtra(RESUME_AFTER_INIT_TOKEN))) {
            Log.i(TAG, "Received the level to show again after initialisation");
        }
        // The theme is applied before setContentView so that the layout resolves its themed
        // attributes, such as R.attr.bgColor read just below, against it.
        setTheme(ThemeUtils.getCurrentTheme());
        DatabaseManager.getManager().openRealm();
        setContentView(R.layout.activity_level);
        UIUtils.keepClearOfTransientNavigationBar(findViewById(R.id.toolsRecyclerView));
        Bundle switchState = intent.getBundleExtra("switchModeBundle");
        // A forwarded state takes the place of savedInstanceState for the rest of onCreate.
        // Removing the extra stops later getIntent() reads in this instance, such as
        // stateToResumeAfterInit, from finding it again.
        if (switchState != null) {
            intent.removeExtra("switchModeBundle");
            savedInstanceState = switchState;
        }
        final GMRender geomRender = findViewById(R.id.geomRender);
        geomRender.setBGColor(ThemeUtils.getCurrentColor(LevelActivity.this, R.attr.bgColor));
        // The game control belongs to the application, not to this activity, so a construction
        // inside it can outlive a recreated activity in the same process; goToLevel relies on this
        // when the pids match.
        gameControl = ((EuclideaApplication) getApplicationContext()).getGameControl();

        // Element 0 of the style pair is the play-mode style and element 1 the explore-mode style.
        final String[] currentStyle = ThemeUtils.getCurrentStyle(LevelActivity.this);
        gameControl.setStyleFile(currentStyle[0], GMGameMode.GMPlayMode);
        gameControl.setStyleFile(currentStyle[1], GMGameMode.GMExploreMode);
        gameView = new GameView(this, geomRender, gameControl);
        trackRenderViewSize(geomRender);

        gameView.registerObserver(LevelActivity.this);
        ProgressManager.getManager().registerObserver(this);

        resizableView = (LevelInfoFragment) getSupportFragmentManager().findFragmentById(R.id.infoResizableWindow);
        resultFragment = (LevelResultFragment) getSupportFragmentManager().findFragmentById(R.id.resultFragment);

        hintWrapperFragment = (HintWrapperFragment) getSupportFragmentManager().findFragmentById(R.id.hintWrapperFragment);
        // The hint list and the hint details are children of the wrapper fragment, so they are
        // looked up through its child fragment manager.
        hintFragment = (HintFragment) hintWrapperFragment.getChildFragmentManager().findFragmentById(R.id.hintFragment);
        hintDetailsFragment = (HintDetailsFragment) hintWrapperFragment.getChildFragmentManager().findFragmentById(R.id.hintDetailsFragment);

        rulesFragment = (RulesFragment) getSupportFragmentManager().findFragmentById(R.id.rulesFragment);
        glossaryFragment = (GlossaryFragment) getSupportFragmentManager().findFragmentById(R.id.glossaryFragment);
        informationFragment = (InformationFragment) getSupportFragmentManager().findFragmentById(R.id.informationFragment);

        rulesFragmentView = rulesFragment.getView();
        glossaryFragmentView = glossaryFragment.getView();
        informationFragmentView = informationFragment.getView();

        // The menu is looked up through getFragmentManager(), not getSupportFragmentManager() like
        // the other fragments.
        menuView = (LevelMenuFragment) getFragmentManager().findFragmentById(R.id.menuFragment);
        resetToInitBtn = findViewById(R.id.resetToInitialButton);

        savedSolutionFragment = (SavedSolutionFragment) getSupportFragmentManager().findFragmentById(R.id.savedSolutionFragment);
        savedSolutionFragment.setGameView(gameView);
        savedSolutionFragmentView = savedSolutionFragment.getView();

        buyNightModeFragment = (BuyNightModeFragment) getSupportFragmentManager().findFragmentById(R.id.buyNightModeFragment);

        ImageButton helpButton = findViewById(R.id.helpTap);
        overlay = findViewById(R.id.overlay);
        exploreButton = findViewById(R.id.exploreButton);
        menuButton = findViewById(R.id.menuButton);
        movesLabel = findViewById(R.id.movesLabel);

        // The listener does nothing. Setting it makes the view clickable, so taps on the
        // saved-solutions panel are consumed instead of reaching the views beneath it.
        savedSolutionFragmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        UIUtils.setSingleClickListener(helpButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                informationFragment.openInformationWindow();
            }
        });

        // The level id comes from the saved or forwarded state when one exists, and otherwise from
        // the LEVEL_ID extra.
        if (currentLevelId == null) {
            if (savedInstanceState != null) {
                currentLevelId = savedInstanceState.getString(CURRENT_LEVEL_ID_KEY);
            } else {
                currentLevelId = intent.getStringExtra(LEVEL_ID);
            }
        }

        boolean shouldShowMenu = intent.getBooleanExtra("shouldShowMenu", false);

        // The purchase product ids are read only after the level has loaded.
        // applyPendingEntitlements, which runs from onStart after onCreate, passes them to
        // billingBuildAdapter.
        if (goToLevel(currentLevelId, shouldShowMenu, savedInstanceState)) {
            unlockHintsProductId = getString(R.string.purchase_unlock_hints);
            unlockNightModeProductId = getString(R.string.purchase_night_mode);
        }
    }

    // Applies the purchases whose entitlements have been applied since the last check
    private void applyPendingEntitlements() {
      if (shouldBeIgnored) return;
      if (billingBuildAdapter.takeAppliedEntitlement(unlockHintsProductId) != null) {
          hintFragment.setInvisibleTimerAndKeys();
      }
      AppliedEntitlement nightMode = billingBuildAdapter.takeAppliedEntitlement(unlockNightModeProductId);
      if (nightMode != null && !nightMode.restored) ThemeUtils.switchDarkTheme(LevelActivity.this);
    }

    @Override
    public void onStart() {
      super.onStart();
      // A new receiver is made on every start and registered for the "EntitlementDidApply" action,
      // then unregistered in onStop. The direct call below picks up entitlements applied while the
      // activity was stopped and the receiver was not registered.
      purchaseReceiver = new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) { applyPendingEntitlements(); }
      };
      LocalBroadcastManager.getInstance(this).registerReceiver(purchaseReceiver, new IntentFilter("EntitlementDidApply"));
      applyPendingEntitlements();
    }

    @Override
    public void onStop() {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(purchaseReceiver);
      super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shouldBeIgnored) return;
        // The tutorial is invalidated and both observer registrations are removed, so the
        // ProgressManager singleton and the game view no longer call into this destroyed instance.
        invalidateTEquilateralTutorial();
        ProgressManager.getManager().unregisterObserver(this);
        gameView.unregisterObserver(this);
    }

    public void onClickKeyBuyButton(View view) {
        showBuyHintsDialog();
    }

    public void showBuyHintsDialog() {
        DialogUtils.showDialog(new BuyHintsDialog(), this);
    }

    public void buyNightMode() { billingBuildAdapter.buyProduct(this, unlockNightModeProductId); }

    public void buyBundle() { billingBuildAdapter.buyProduct(this, getString(R.string.purchase_bundle)); }

    public void buyHints() { billingBuildAdapter.buyProduct(this, unlockHintsProductId); }

    public void onMenuButtonClick(View view) {
        showMenu();
    }

    public void onHideMenuButtonClick(View view) {
        hideMenu();
    }

    /**
     * The redo button is hidden while the menu is open, so closing the menu shows it again.
     * Closing also fades the shared overlay and hides the saved-solutions panel.
     */
    public void hideMenu() {
        if (menuView.isVisible()) {
            menuView.hide();
            findViewById(R.id.redoButton).setVisibility(View.VISIBLE);
        }

        if (UIUtils.isVisible(overlay)) {
            AnimateUtils.animateFadeOut(overlay);
        }

        hideSavedSolutions();
    }

    public void showMenu() {
        menuView.show();
        hideSavedSolutions();
        findViewById(R.id.redoButton).setVisibility(View.INVISIBLE);
        AnimateUtils.animateFadeIn(overlay);
    }

    /**
     * Builds a path in an "euclideadebug" folder on external storage, named by the current local
     * time in yyyyMMddHHmmss form plus ".txt". Only the folder is created, not the file.
     */
    public File getDebugDir() {
        final Calendar cal = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        final File debugDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/euclideadebug/");
        if (!debugDir.mkdirs()) Toast.makeText(getApplicationContext(), "NO DIR", Toast.LENGTH_SHORT).show();
        return new File(debugDir, sdf.format(cal.getTime()) + ".txt");
    }

    public boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @Override
    public void onResume() {
        super.onResume();
        UIUtils.hideNavigation(getWindow());
        UIUtils.applySystemBarInsets(this);
        StatsManager.getManager().startWatching();
        if (exploreModeOn) {
            String savedTool = currentTool;
            turnOnExploreMode();
            updateViewsDependsOnMode(findViewById(R.id.exploreButton));
            currentTool = savedTool;
            gameView.setToolType(com.veldadex.coregeom.wrapper.GMToolManager.sharedInstance().GetToolTypeByName(currentToolType()));
        }
        // Clearing isRotating here lets handleResult react to solves again after a save or
        // restore.
        isRotating = false;
        gameView.gameControlNeedDisplay();
        RecyclerView hintRecyclerView = findViewById(R.id.hintRecyclerView);
        hintRecyclerView.setHasFixedSize(true);
        LinearLayoutManager hintLayoutManager
                = new LinearLayoutManager(LevelActivity.this);
        hintLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hintRecyclerView.setLayoutManager(hintLayoutManager);
        // The tutorial restarts after a delay. The check is repeated inside the runnable because
        // the tutorial may have been invalidated in the meantime, and the restart is skipped while
        // the large level-info window is open.
        if (isEquilateralTutorialStarted()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!resizableView.isResizeWindowLarge && isEquilateralTutorialStarted()) tutorial.startTutorial();
                }
            }, TEQUILATERAL_START_DELAY);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing 0 and 0 turns off the window transition animation.
        overridePendingTransition(0, 0);
        if (isEquilateralTutorialStarted()) tutorial.pause();
        StatsManager.getManager().stopWatching();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            UIUtils.hideNavigation(getWindow());
        }
    }

    public void onHintsButtonClick(View view) {
        // Taps closer together than UIUtils.isDoubleClicked allows are dropped; the same guard
        // sits at the start of the other navigation handlers.
        if (UIUtils.isDoubleClicked()) return;
        hideMenu();
        hintWrapperFragment.showView();
    }

    /**
     * Closes the first open overlay in the order rules, saved solutions, information, large level
     * info. Only when none is open does it leave, either to the pack gallery after a pack was
     * unlocked or completed, or to the levels gallery unless the V hint dialog takes the tap.
     */
    public void onGalleryButtonClick(View view) {
        if (UIUtils.isDoubleClicked()) return;
        if (rulesFragment.isVisible()) rulesFragmentView.setVisibility(View.INVISIBLE);
        else if (savedSolutionFragment.isVisible()) savedSolutionFragmentView.setVisibility(View.INVISIBLE);
        else if (informationFragment.isVisible()) informationFragmentView.setVisibility(View.INVISIBLE);
        else if (resizableView.isResizeWindowLarge) resizableView.hideLargeWindow();
        else if (shouldMoveToPackGallery) popToPacksGallery();
        else if (!showVHintDialogIfNeeded()) returnToLevelsGallery();
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(0, 0);
        if (rulesFragment.isVisible()) AnimateUtils.animateFadeOut(rulesFragmentView);
        else if (informationFragment.isVisible() && !glossaryFragment.isVisible()) AnimateUtils.animateFadeOut(informationFragmentView);
        else if (glossaryFragment.isVisible()) glossaryFragment.onClickBackButton();
        else if (hintDetailsFragment.isVisible()) hintDetailsFragment.onClickHardBack();
        else if (hintFragment.isVisible()) hintWrapperFragment.hideView();
        else if (savedSolutionFragment.isVisible()) hideSavedSolutions();
        else if (buyNightModeFragment.isVisible()) hideBuyNightModeFragment();
        else if (resizableView.isResizeWindowLarge) resizableView.hideLargeWindow();
        else if (menuView.isVisible()) hideMenu();
        else if (shouldMoveToPackGallery) popToPacksGallery();
        else if (showVHintDialogIfNeeded()) return;
        else returnToLevelsGallery();
    }

    private void returnToLevelsGallery() {
        finish();
        overridePendingTransition(0, 0);
    }

    public void onNightModeButtonClick(View view) {
        if (UIUtils.isDoubleClicked()) return;
        // A purchased night mode toggles the theme directly; without the purchase, the purchase
        // fragment opens and the menu closes.
        boolean isNightModePurchased = ThemeUtils.isNightModePurchased(ResourceManager.getManager().getSharedPreferences());
        if (isNightModePurchased) {
            ThemeUtils.switchDarkTheme(LevelActivity.this);
        } else {
            showBuyNightModeFragment();
            hideMenu();
        }
    }

    /**
     * Fires only on the Angle60 level, when the best result holds exactly three stars, and at most
     * once per level visit. A fresh load resets the flag and saved state carries it across
     * rotation. It returns true so that callers stop their navigation.
     */
    public boolean showVHintDialogIfNeeded() {
        LevelResult bestResult = ProgressManager.getManager().bestResultForLevel(level.levelId);
        if (levelIdEquals(ANGLE_60) && bestResult != null
                && bestResult.getStarsSet().size() == 3
                && !vHintDialogForAngle60HasBeenShownThisTime) {
            DialogUtils.showDialog(new VHintDialog(), this);
            hideMenu();
            vHintDialogForAngle60HasBeenShownThisTime = true;
            return true;
        } else {
            return false;
        }
    }

    public void onVStarDialogDismiss() {
        if (isEquilateralTutorialStarted()) {
            tutorial.continueTutorial();
        }
    }

    /**
     * lastHintDetailId is cleared before the switch and restored when goToLevel fails, so the
     * current level keeps its open hint detail.
     */
    public void onPrevButtonClick(View view) {
        if (UIUtils.isDoubleClicked()) return;
        if (shouldMoveToPackGallery) {
            popToPacksGallery();
        } else {
            if (showVHintDialogIfNeeded()) return;
            String prevTaskId = LevelManager.getManager().previousLevelId(level.levelId);
            String savedLastHintDetailId = lastHintDetailId;
            lastHintDetailId = null;
            if (!goToLevel(prevTaskId, menuView.isVisible(), null)) {
                lastHintDetailId = savedLastHintDetailId;
                return;
            }
            startTutorialIfNeeded();
        }
    }

    public void onNextButtonClick(View view) {
        if (UIUtils.isDoubleClicked()) return;
        goToNextLevel();
    }

    /**
     * The tool name is read from the game view before the switch. Figure counting is paused for
     * the duration, so figures the game view adds while changing mode are not counted in
     * StatsManager.
     */
    public void handleExploreMode(View view) {
        if (UIUtils.isDoubleClicked()) return;
        hideMenu();
        currentTool = com.veldadex.coregeom.wrapper.GMToolManager.sharedInstance().GetToolNameByType(gameView.toolType());
        isFigureCountingPaused = true;
        if (gameView.gameMode() == GMGameMode.GMPlayMode) {
            turnOnExploreMode();
            showAlertForFirstExploreMode();
        } else {
            turnOffExploreMode();
        }
        updateViewsDependsOnMode(view);
        gameView.gameControlNeedDisplay();
        isFigureCountingPaused = false;
    }

    /**
     * initLevel decodes the level task afresh and resets the tool choice. Only when that succeeds
     * are explore mode, the default tool, the reset button and the tutorial reset; a failed decode
     * leaves the rest unchanged.
     */
    public void onRestartButtonClick(View view) {
        if (UIUtils.isDoubleClicked()) return;
        onHideMenuButtonClick(view);
        if (initLevel()) {
            turnOffExploreMode();
            updateViewsDependsOnMode(findViewById(R.id.exploreButton));
            String currentToolType = defaultToolType();
            gameView.setToolType(com.veldadex.coregeom.wrapper.GMToolManager.sharedInstance().GetToolTypeByName(currentToolType));
            toolsAdapter.displayActiveTool(currentToolType);
            resetToInitBtn.setVisibility(View.INVISIBLE);
            StatsManager.getManager().incrementRestartTapCount();
            if (level.isTutorial) {
                disableSavedSolutionsButton();
            }
            if (levelIdEquals(T_EQUILATERAL)) {
                setupTutorialOrInvalidateIfNeeded();
                startTutorialIfNeeded();
            }
        }
    }

    public void onShowLargeLevelInfo() {
        if (isEquilateralTutorialStarted()) tutorial.pause();
    }

    public void onHideLargeLevelInfo() {
        startTutorialIfNeeded();
    }

    /**
     * isRotating is set before the state is written, so a solve reported from now until onResume
     * does not open a result window.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        isRotating = true;
        savedInstanceState = saveStateToBundle(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Writes every entry goToLevel reads back. The construction uses undo-list mode 2, the same
     * mode restoreSavedGame decodes with. The result window counts as visible when the game view
     * is locked, which covers the delay between a solve and the window appearing.
     */
    public Bundle saveStateToBundle(Bundle savedInstanceState) {
        savedInstanceState.putBoolean(IS_FIGURE_COUNTING_PAUSED_KEY, isFigureCountingPaused);
        savedInstanceState.putBoolean(IS_RULES_WINDOW_VISIBLE_KEY, rulesFragment.isVisible());
        savedInstanceState.putBoolean(IS_SAVED_SOLUTION_VIEW_VISIBLE_KEY, savedSolutionFragment.isVisible());
        savedInstanceState.putBoolean(IS_BUY_NIGHT_MODE_VIEW_VISIBLE_KEY, buyNightModeFragment.isVisible());
        savedInstanceState.putInt(SELECTED_SAVED_SOLUTION_KEY, selectedSavedSolution);
        savedInstanceState.putBoolean(IS_INFORMATION_WINDOW_VISIBLE_KEY, informationFragment.isVisible());
        savedInstanceState.putBoolean(IS_GLOSSARY_VISIBLE_KEY, glossaryFragment.isVisible());
        savedInstanceState.putBoolean(IS_HINT_WRAPPER_VISIBLE_KEY, hintWrapperFragment.isVisible());
        savedInstanceState.putBoolean(IS_RESULT_WINDOW_VISIBLE_KEY, gameView.isLocked || resultFragment.isVisible());
        savedInstanceState.putBoolean(IS_RESIZABLE_VIEW_LARGE_KEY, resizableView.isResizeWindowLarge);
        savedInstanceState.putBoolean(IS_EXPLORE_MODE_ON_KEY, exploreModeOn);
        savedInstanceState.putBoolean(IS_RESET_TO_INIT_BTN_VISIBLE_KEY, resetToInitBtnIsVisible);
        savedInstanceState.putBoolean(IS_EXPLORE_WINDOW_ALREADY_OPEN_KEY, exploreWindowAlreadyOpen);
        savedInstanceState.putBoolean(IS_MENU_VISIBLE_KEY, menuView.isVisible());
        savedInstanceState.putBoolean(SHOULD_SHOW_RESULT_KEY, shouldShowResult);
        savedInstanceState.putBoolean(SHOULD_MOVE_TO_PACK_GALLERY_KEY, shouldMoveToPackGallery);
        savedInstanceState.putBoolean(IS_SOLVE_T_MOVE_KEY, isSolveTMove);
        savedInstanceState.putBoolean(IS_V_HINT_DIALOG_SHOWN_KEY, vHintDialogForAngle60HasBeenShownThisTime);
        savedInstanceState.putString(UNLOCKED_PACK_ID_KEY, unlockedPackId);
        savedInstanceState.putString(COMPLETED_PACK_ID_KEY, completedPackId);
        savedInstanceState.putString(CURRENT_TOOL_TYPE_KEY, com.veldadex.coregeom.wrapper.GMToolManager.sharedInstance().GetToolNameByType(gameView.toolType()));
        savedInstanceState.putString(CURRENT_GMT_KEY, gameView.encodeTaskWithUndoList(2));
        if (unreadableGmt != null) {
            savedInstanceState.putString(UNREADABLE_GMT_KEY, unreadableGmt);
            savedInstanceState.putString(UNREADABLE_GMT_LEVEL_ID_KEY, unreadableGmtLevelId);
        }
        savedInstanceState.putString(CURRENT_LEVEL_ID_KEY, currentLevelId);
        savedInstanceState.putString(LAST_HINT_DETAIL_ID_KEY, lastHintDetailId);
        // The current pid lets goToLevel tell an in-process recreation, where the shared game
        // control still holds the construction, from a restart in a new process.
        savedInstanceState.putInt(APP_PROCESS_ID, android.os.Process.myPid());
        return savedInstanceState;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is wrapped through LocaleUtils before the activity uses it, so
        // resources resolve in the locale it chooses.
        super.attachBaseContext(LocaleUtils.onAttach(newBase));
    }

    public boolean isEquilateralTutorialStarted() {
        return tutorial != null;
    }

    private void invalidateTEquilateralTutorial() {
        if (!isEquilateralTutorialStarted()) return;
        tutorial.invalidate();
        tutorial = null;
    }

    private void startTutorialIfNeeded() {
        if (isEquilateralTutorialStarted()) tutorial.startTutorial();
    }

    /**
     * On the TEquilateral level any running tutorial is discarded and a new one is built on the
     * current toolsAdapter, so this must run after loadToolPanel. On any other level an existing
     * tutorial is discarded.
     */
    private void setupTutorialOrInvalidateIfNeeded() {
        if (levelIdEquals(T_EQUILATERAL)) {
            invalidateTEquilateralTutorial();
            tutorial = new TEquilateralTutorial(gameView, toolsAdapter);
            movesLabel.setVisibility(View.INVISIBLE);
        } else {
            if (tutorial != null) invalidateTEquilateralTutorial();
        }
    }

    /**
     * The "exploreModeDialogAlreadyShown" user default is only read here, with false as its
     * default; nothing in this class sets it.
     */
    private void showAlertForFirstExploreMode() {
        Boolean isExploreDialogShown = UserManager.getManager().getCurrentUserData()
                .getUserDefaultsBoolean("exploreModeDialogAlreadyShown", false);
        if (!isExploreDialogShown) {
            DialogUtils.showDialog(new ExploreDialog(), this);
        }
    }

    private void disableHintsButton() {
        enableButton(R.id.hint_image_button, false);
    }

    private void enableHintsButton() {
        enableButton(R.id.hint_image_button, true);
    }

    private void disableSavedSolutionsButton() {
        enableButton(R.id.savedSolutionButton, false);
    }

    private void hideExploreModeBtn() {
        findViewById(R.id.exploreButton).setVisibility(View.INVISIBLE);
        exploreButton.setEnabled(false);
    }

    private void showExploreModeBtn() {
        findViewById(R.id.exploreButton).setVisibility(View.VISIBLE);
        exploreButton.setEnabled(true);
    }

    private void enableSavedSolutionsButton() {
        enableButton(R.id.savedSolutionButton, true);
    }

    /**
     * Looks the button up inside the menu fragment's view and sets its alpha from the theme to
     * match the new enabled state.
     */
    private void enableButton(int id, boolean status) {
        ImageButton btn = menuView.getlevelMenuView().findViewById(id);
        btn.setEnabled(status);
        setCurrentAlphaForButton(btn);
    }

    public void turnOnExploreMode() {
        gameView.setGameMode(GMGameMode.GMExploreMode);
        exploreModeOn = true;
        hideSavedSolutions();
    }

    /**
     * Explore mode can offer tools the level does not allow, so currentTool becomes
     * availableToolType, which keeps it only when the level allows it.
     */
    public void turnOffExploreMode() {
        gameView.setGameMode(GMGameMode.GMPlayMode);
        exploreModeOn = false;
        currentTool = availableToolType();
        enableSavedSolutionsButton();
    }

    /**
     * Rebuilds the tool panel, which replaces toolsAdapter, then applies currentToolType to the
     * game view. The given view is cast to ImageButton, and its icon shows whether the game view
     * is now in explore mode.
     */
    public void updateViewsDependsOnMode(View view) {
        loadToolPanel();
        gameView.setToolType(com.veldadex.coregeom.wrapper.GMToolManager.sharedInstance().GetToolTypeByName(currentToolType()));
        ImageButton btn = (ImageButton) view;
        int btnImg = (gameView.gameMode() == GMGameMode.GMPlayMode) ? R.attr.levelExploreModeButtonImg : R.attr.levelExploreModeButtonActiveImg;
        btn.setImageResource(ThemeUtils.getCurrentResId(LevelActivity.this, btnImg));
    }

    /**
     * Drops pending result posts, unlocks the game view and the menu button, and closes the result
     * window at once, so nothing from the previous level stays visible.
     */
    private void dismissResultOfPreviousLevel() {
        resultHandler.removeCallbacksAndMessages(null);
        gameView.isLocked = false;
        menuButton.setEnabled(true);
        resultFragment.dismissImmediately();
    }

    /**
     * The pack ids passed on are those recorded by the pack-unlock and pack-complete callbacks.
     * The locked flag describes the pack that holds the level after the current one.
     */
    private void popToPacksGallery() {
        String nextLevelId = LevelManager.getManager().nextLevelId(level.levelId);
        boolean isLockedPack = ProgressManager.getManager().getPackLockingByLevelId(nextLevelId);
        startActivity(IntentUtils.toPacksIntent(this, completedPackId, unlockedPackId, isLockedPack));
        finish();
    }

    public void openRulesWindow(Boolean onHandToolRule, Boolean onHintButtonRule) {
        rulesFragment.openRulesWindow(onHandToolRule, onHintButtonRule);
    }

    public void closeRulesWindow() {
        rulesFragment.close();
    }

    public void openGlossaryWindow(String glossaryLetter) {
        glossaryFragment.openGlossaryWindow(glossaryLetter);
    }

    public void openGlossaryWindow() {
        glossaryFragment.openGlossaryWindow();
    }

    public void closeGlossaryWindow() {
        glossaryFragment.closeGlossaryWindow();
    }

    public void showBuyNightModeFragment() {
        if (!buyNightModeFragment.isVisible()) {
            buyNightModeFragment.show();
            AnimateUtils.animateFadeIn(overlay);
        }
    }

    public void hideBuyNightModeFragment() {
        if (buyNightModeFragment.isVisible()) {
            buyNightModeFragment.hide();
        }
    }

    public void onSavedSolutionsButtonClick(View view) {
        if (UIUtils.isDoubleClicked()) return;
        if (gameView.gameMode() == GMGameMode.GMExploreMode) {
            turnOffExploreMode();
            updateViewsDependsOnMode(findViewById(R.id.exploreButton));
        }
        showSavedSolutions();
        hideMenu();
    }

    public void showSavedSolutions() {
        if (!savedSolutionFragment.isVisible()) {
            savedSolutionFragment.show();
            AnimateUtils.animateFadeIn(overlay);
        }
    }

    public void hideSavedSolutions() {
        if (savedSolutionFragment.isVisible()) {
            savedSolutionFragment.hide();
        }
    }

    public void onHideSavedSolutionsButtonClick(View view) {
        hideSavedSolutions();
    }

    public void showHintDetailsView() {
        hintWrapperFragment.showView();
    }

    /**
     * Shows the label only when both counts are non-zero, for example 3 line moves and 5
     * elementary moves. If either count is 0 the label is hidden, and it is always hidden while
     * the TEquilateral tutorial is guiding.
     */
    private void showMovesLabelIfBothNotZero() {
        if (isEquilateralTutorialGuiding()) {
            movesLabel.setVisibility(View.INVISIBLE);
            return;
        }

        int lineMoves = gameView.lineMovesCount();
        int regularMoves = gameView.elementaryMovesCount();

        if (lineMoves != 0 &&
                regularMoves != 0) {
            if (movesLabel.getVisibility() == View.INVISIBLE) {
                movesLabel.setVisibility(View.VISIBLE);
            }
            movesLabel.setText(FormatUtils.movesFormat(lineMoves, regularMoves, "  "));
        } else {
            movesLabel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onGameViewDidChangeGameMode(GameView view) {
    }

    /**
     * The touch listener is replaced on every status change and removed when redo is impossible. A
     * touch first closes the menu and the saved solutions, then redoes through the touch-colour
     * helper.
     */
    @Override
    public void onGameViewDidChangeRedoStatus(final GameView gameView) {
        ImageButton redoButton = findViewById(R.id.redoButton);
        if (gameView.isCanRedo()) {
            redoButton.setImageResource(ThemeUtils.getCurrentResId(LevelActivity.this, R.attr.levelRedoImg));
            redoButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideMenu();
                    hideSavedSolutions();
                    return UIUtils.changeColorOnImageButtonTouch(v, event, new Runnable() {
                        @Override
                        public void run() {
                            gameView.redo();
                        }
                    });
                }
            });
        } else {
            redoButton.setImageResource(ThemeUtils.getCurrentResId(LevelActivity.this, R.attr.levelRedoDisableImg));
            redoButton.setOnTouchListener(null);
        }
    }

    /**
     * Works like the redo handler and also counts undo taps. It finally refreshes the
     * saved-solutions add button, whose state depends on the current construction.
     */
    @Override
    public void onGameViewDidChangeUndoStatus(final GameView gameView) {
        ImageButton undoButton = findViewById(R.id.undoButton);
        if (gameView.isCanUndo()) {
            undoButton.setImageResource(ThemeUtils.getCurrentResId(LevelActivity.this, R.attr.levelUndoImg));
            undoButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideMenu();
                    hideSavedSolutions();
                    return UIUtils.changeColorOnImageButtonTouch(v, event, new Runnable() {
                        @Override
                        public void run() {
                            gameView.undo();
                            StatsManager.getManager().incrementUndoTapCount();
                        }
                    });
                }
            });
        } else {
            undoButton.setImageResource(ThemeUtils.getCurrentResId(LevelActivity.this, R.attr.levelUndoDisableImg));
            undoButton.setOnTouchListener(null);
        }
        savedSolutionFragment.updateAddButtonState();
    }

    /**
     * While the tutorial exists, each move updates its hint and the reset button for the tool in
     * use before the moves label is refreshed.
     */
    @Override
    public void onGameViewDidChangeMoveCount(GameView gameView) {
        if (isEquilateralTutorialStarted()) {
            tutorial.updateHintIfNotPaused();
            updateResetToInitButton(com.veldadex.coregeom.wrapper.GMToolManager.sharedInstance().GetToolNameByType(gameView.toolType()));
        }
        showMovesLabelIfBothNotZero();
    }

    /**
     * Counting is skipped while handleExploreMode is switching modes.
     */
    @Override
    public void onGameViewDidAddObject(GameView view, GMFigureType figureType) {
        if (!isFigureCountingPaused) {
            StatsManager.getManager().incrementCountOfFigureType(figureType);
        }
    }

    /**
     * While the tutorial exists, its animation stops when a touch starts and is recalculated when
     * the touch ends.
     */
    @Override
    public void onGameViewDidTouchScreen(GameView view, boolean start) {
        hideMenu();
        hideSavedSolutions();
        if (isEquilateralTutorialStarted()) {
            if (start) tutorial.stopTutorialAnimation();
            else tutorial.updateTutorialAnimation();
        }
        updateResetToInitButton(com.veldadex.coregeom.wrapper.GMToolManager.sharedInstance().GetToolNameByType(view.toolType()));
    }

    public void onToolClicked(String toolType) {
        updateResetToInitButton(toolType);
        if (isEquilateralTutorialStarted()) tutorial.updateTutorialAnimation();
    }

    /**
     * The tutorial counts as guiding until every solution variant has been found; while it guides,
     * the moves label and the reset button stay hidden.
     */
    private boolean isEquilateralTutorialGuiding() {
        return isEquilateralTutorialStarted() && gameView.solved() != GMTaskStatus.GMAllSolution;
    }

    @Override
    public void onGameViewDidChangeTaskStatus(GameView view) {
        if (isMoveToolTutorial) return;
        if (level == null) return;
        if (isSettingUpLevelGame) return;
        boolean allSolutionsFound = (view.solved() == GMTaskStatus.GMAllSolution);
        boolean oneSolved = (view.solved() == GMTaskStatus.GMOneSolution);

        if (allSolutionsFound || oneSolved) {
            handleResult();
            if (isEquilateralTutorialStarted()) {
                if (view.isLocked) tutorial.pause();
                else tutorial.updateHintIfNotPaused();
            }
        }
    }

    @Override
    public void onGameViewDidMovePoint(GameView view) {
        if (!isMoveToolTutorial) return;
        if (isSettingUpLevelGame) return;
        if (shouldShowResult) {
            isSolveTMove = true;
            handleResult();
        }
    }

    /**
     * A result counts as a new best when any single figure improves. For example, a best of 5
     * elementary moves, 3 line moves and 1 variant against a current 4, 4 and 1 is a new best
     * because 4 < 5, although the line moves got worse. The stars of the stored best are copied
     * onto this result before it is shown.
     */
    private void handleResult() {
        if (gameView.gameMode() == GMGameMode.GMExploreMode || isRotating) return;
        LevelResult levelResult = fieldResult();
        LevelResult bestLevelResult = ProgressManager.getManager().bestResultForLevel(level.levelId);
        boolean newBestResult = (bestLevelResult == null)
                || (bestLevelResult.getElementaryMoves() > levelResult.getElementaryMoves())
                || (bestLevelResult.getLineMoves() > levelResult.getLineMoves())
                || (bestLevelResult.getFoundVariantsCount() < levelResult.getFoundVariantsCount());
        if (newBestResult) shouldShowResult = true;
        ProgressManager.getManager().registerResultForLevel(levelResult, level.levelId);
        levelResult.setStars(ProgressManager.getManager().bestResultForLevel(level.levelId).getStars());
        // Tutorial levels never store saved solutions. Otherwise SavedSolutionManager decides,
        // with the freshly earned V star taken into account, and the list view is rebuilt after a
        // save.
        if (!level.isTutorial) {
            SavedSolution newSolution = new SavedSolution(gameView, level);
            boolean isVEarned = levelResult.getJustEarnedStars() != null && levelResult.getJustEarnedStars().contains("V");
            boolean shouldAddNewSolvedConstruction = SavedSolutionManager.getManager()
                    .shouldSaveSolvedConstruction(gameView, levelResult.getLevelId(), newSolution, isVEarned);
            if (shouldAddNewSolvedConstruction) {
                SavedSolutionManager.getManager().saveSolution(newSolution);
                savedSolutionFragment.initListView();
            }
        }

        // shouldShowResult is true after a fresh load or a new best. The game view and the menu
        // are locked until the delayed post shows the window, and the flag is cleared at the end,
        // so later solves report only on a new best.
        if (shouldShowResult) {
            menuButton.setEnabled(false);
            gameView.isLocked = true;

            // Only a result that beats the previous best is stored and sent with the device info
            if (newBestResult) {
                String encodedSolution = gameView.encodeTaskWithUndoList(1);
                int orientation = UIUtils.getCurrentOrientation(LevelActivity.this);
                LevelResultWithDeviceInfoManager.getManager().saveLevelResult(levelResult, encodedSolution, orientation);
                LevelResultWithDeviceInfoManager.getManager().startSendTask(LevelActivity.this);
            }

            resultHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showResult(levelResult);
                    gameView.isLocked = false;
                }
            }, isEquilateralTutorialStarted() ? TEQUILATERAL_TUTORIAL_SHOW_RESULT_DELAY : SHOW_RESULT_DELAY);
        }
        updateNextTaskBtn();
        shouldShowResult = false;
    }

    /**
     * Found variants map as follows: no solution gives 0, one solution gives 1, and all solutions
     * give the level's variantsCount. For example, a level with variantsCount 2 solved completely
     * scores 2. Stars come from the level's rule for these counts, and the solution is encoded
     * with undo-list mode 1.
     */
    public LevelResult fieldResult() {
        LevelResult result = new LevelResult();
        result.setLevelId(level.levelId);
        result.setDate(new Date());
        result.setElementaryMoves(gameView.elementaryMovesCount());
        result.setLineMoves(gameView.lineMovesCount());
        if (gameView.solved().equals(GMTaskStatus.GMNoSolution)) {
            result.setFoundVariantsCount(0);
        } else if (gameView.solved().equals(GMTaskStatus.GMOneSolution)) {
            result.setFoundVariantsCount(1);
        } else if (gameView.solved().equals(GMTaskStatus.GMAllSolution)) {
            result.setFoundVariantsCount(level.variantsCount);
        }
        result.setStars(level.starsForSolutionWithElementaryMovesLineMoves(result));
        result.setEncodedSolution(gameView.encodeTaskWithUndoList(1));
        return result;
    }

    /**
     * The info window's goal moves and star marks are refreshed before the result is handed over;
     * each fragment is touched only while it is added. On the TEquilateral tutorial, a best result
     * without a V star marks the V help dialog as due.
     */
    public void showResult(LevelResult result) {
        if (resizableView.isAdded()) {
            resizableView.updateGoalMoves();
            resultFragment.unmarkWonStars();
            resizableView.markWonStars();
        }
        if (resultFragment.isAdded()) {
            resultFragment.setLevelResult(result);
        }
        hideSavedSolutions();
        if (isEquilateralTutorialStarted() && !ProgressManager.getManager().bestResultContainsVStar(level.levelId)) {
            shouldShowVHelp = true;
        }
        menuButton.setEnabled(true);
    }

    /**
     * Shows the V help dialog once when it is due. Otherwise a running tutorial starts again and
     * continues, and the method returns false.
     */
    public boolean showVHelpDialogIfNeeded() {
        if (shouldShowVHelp) {
            DialogUtils.showDialog(new VHelpDialog(), this);
            shouldShowVHelp = false;
            return true;
        } else {
            if (isEquilateralTutorialStarted()) {
                tutorial.startTutorial();
                tutorial.continueTutorial();
            }
            return false;
        }
    }

    public void resetToInitialButton(View view) {
        gameView.moveFiguresToInitialPositions();
        resetToInitBtn.setVisibility(View.INVISIBLE);
        resetToInitBtnIsVisible = false;
    }

    /**
     * The reset button appears only for the hand tool, outside tutorial guidance, and after the
     * initial figures were moved. With the hand tool and nothing moved its visibility is left
     * unchanged; any other tool hides it.
     */
    public void updateResetToInitButton(String toolType) {
        if (HAND_TOOL.equals(toolType) && !isEquilateralTutorialGuiding()) {
            if (gameControl.isInitialWasMoved()) {
                resetToInitBtn.setVisibility(View.VISIBLE);
                resetToInitBtnIsVisible = true;
            }
        } else {
            resetToInitBtn.setVisibility(View.INVISIBLE);
            resetToInitBtnIsVisible = false;
        }
    }

    /**
     * When the next level is unlocked it opens, unless the V hint dialog takes over. When it is
     * locked: an unsolved current level is skipped; a next level in a locked pack leads to the
     * pack gallery; otherwise the next level is unlocked and the pack gallery opens.
     */
    private void goToNextLevel() {
        if (shouldMoveToPackGallery) {
            popToPacksGallery();
        } else {
            String nextLevelId = LevelManager.getManager().nextLevelId(level.levelId);
            if (!ProgressManager.getManager().isLevelLocked(nextLevelId)) {
                if (showVHintDialogIfNeeded()) return;
                showNextLevel(nextLevelId, null);
                return;
            }
            if (ProgressManager.getManager().bestResultForLevel(level.levelId) == null) {
                handleSkipLevel();
                return;
            }
            if (ProgressManager.getManager().getPackLockingByLevelId(nextLevelId)) {
                popToPacksGallery();
                return;
            }
            ProgressManager.getManager().setUnlockedLevel(nextLevelId);
            popToPacksGallery();
        }
    }

    /**
     * The skip is recorded at once and the pack gallery opens when the next level's pack is
     * missing or locked.
     */
    private void handleSkipLevel() {
        String currentLevelId = level.levelId;
        String nextLevelId = LevelManager.getManager().nextLevelId(currentLevelId);

        ProgressManager manager = ProgressManager.getManager();
        Pack nextPack = LevelManager.getManager().packWithLevelId(nextLevelId);
        boolean isNextLevelAvailable = nextPack != null && !manager.isPackLocked(nextPack.packId);
        if (isNextLevelAvailable) {
            // The current level is marked as skipped only after the next level has loaded.
            showNextLevel(nextLevelId, () -> manager.skipLevel(currentLevelId));
        } else {
            manager.skipLevel(currentLevelId);
            popToPacksGallery();
        }
    }

    /**
     * The tutorial is invalidated before the switch. If loading fails, level still names the
     * current level, so the hint detail is restored and the tutorial is rebuilt for it.
     */
    private void showNextLevel(String nextLevelId, @Nullable Runnable onLevelLoaded) {
        String savedLastHintDetailId = lastHintDetailId;
        lastHintDetailId = null;
        invalidateTEquilateralTutorial();
        if (!goToLevel(nextLevelId, menuView.isVisible(), null, onLevelLoaded)) {
            lastHintDetailId = savedLastHintDetailId;
            setupTutorialOrInvalidateIfNeeded();
        }
        startTutorialIfNeeded();
    }

    @Override
    public void onProgressManagerDidCheckResult(LevelResult result) {
    }

    @Override
    public void onProgressManagerDidRegisterResult(LevelResult result) {
        // A newly registered result hides the saved-solutions panel when it is open.
        if (savedSolutionFragment.isVisible()) savedSolutionFragmentView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onProgressManagerUnlockNewPack(String packId) {
        shouldMoveToPackGallery = true;
        unlockedPackId = packId;
    }

    @Override
    public void onProgressManagerCompletePack(String packId) {
        shouldMoveToPackGallery = true;
        completedPackId = packId;
        String nextLevelId = ProgressManager.getManager().getNextLevelIdIfAllStarsGained();
        ProgressManager.getManager().setUnlockedLevel(nextLevelId);
    }

    @Override
    public void onProgressManagerDidSkipLevel(String levelId) {
    }

    @Override
    public void onProgressManagerUnlockToolWithType(String toolType) {
    }

    @Override
    public void onProgressManagerDidUpdateUnlockPacksPurchase(boolean buyed) {
    }

    @Override
    public void onProgressManagerDidUnlockThroughLevel(String levelId) {
    }

    private void updateTutorialAnimationIfNeeded() {
        if (isEquilateralTutorialStarted()) {
            tutorial.updateTutorialAnimation();
        }
    }

    /**
     * The tool list runs vertically in landscape and horizontally otherwise. The tools offered
     * depend on whether explore mode is on, and icon names are mapped to the current theme. A new
     * ToolsAdapter replaces the old one on every call.
     */
    private void loadToolPanel() {
        RecyclerView recyclerView = findViewById(R.id.toolsRecyclerView);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(LevelActivity.this);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        } else {
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }

        recyclerView.setLayoutManager(layoutManager);

        ArrayList<String> toolTypesAvailable = ProgressManager.getManager()
                .toolTypesAvailable(level.levelId, gameView.gameMode() == GMGameMode.GMExploreMode);
        ArrayList<GMToolInfo> gmToolInfos = new ArrayList<>(toolTypesAvailable.size());
        for (String toolType : toolTypesAvailable) {
            GMToolInfo toolInfo = GMToolManager.toolInfoWithType(toolType);
            toolInfo.icon = ThemeUtils.getCurrentDrawableName(toolInfo.icon);
            toolInfo.selectedIcon = ThemeUtils.getCurrentDrawableName(toolInfo.selectedIcon);
            gmToolInfos.add(toolInfo);
        }
        toolsAdapter = new ToolsAdapter(gmToolInfos, gameView);
        recyclerView.setAdapter(toolsAdapter);
    }

    private boolean levelIdEquals(String id) {
        return level.levelId.equals(id);
    }

    private String currentToolType() {
        if (currentTool != null) {
            return currentTool;
        }
        return defaultToolType();
    }

    /**
     * No tools gives null and a single tool gives that tool. With several tools the circle tool
     * wins when present; otherwise the level's first allowed tool, and failing that the first
     * available one. For example, [LineTool, CircleTool] gives CircleTool.
     */
    private String defaultToolType() {
        ProgressManager manager = ProgressManager.getManager();
        ArrayList<String> availableTools = manager.toolTypesAvailableForLevel(level.levelId);

        if (availableTools.size() == 0) {
            return null;
        }

        if (availableTools.size() == 1) {
            return availableTools.get(0);
        }

        if (availableTools.contains(CIRCLE_TOOL)) {
            return CIRCLE_TOOL;
        }

        if (level.allowedToolTypes != null && level.allowedToolTypes.size() > 0) {
            return level.allowedToolTypes.get(0);
        }
        return availableTools.get(0);
    }

    // Keeps the current tool if the level allows it, else falls back to the default tool
    private String availableToolType() {
        ProgressManager manager = ProgressManager.getManager();
        ArrayList<String> availableTools = manager.toolTypesAvailableForLevel(level.levelId);

        return (availableTools.contains(currentTool)) ? currentTool : defaultToolType();
    }

    /**
     * Decoding failures are reported with the RESTART source and leave currentTool untouched.
     */
    public boolean initLevel() {
        if (!loadLevelGame(level, LoadFailure.Source.RESTART)) return false;

        currentTool = null;
        levelInfo = LevelManager.getManager().levelInfoWithId(level.levelId);
        return true;
    }

    /**
     * The level task is decoded with undo-list mode 0. The finally block lowers
     * isSettingUpLevelGame even when decoding throws, so result handling cannot stay switched off.
     */
    private boolean loadLevelGame(Level level, LoadFailure.Source source) {
        isSettingUpLevelGame = true;
        boolean loaded;
        try {
            loaded = gameView.decodeTaskWithFormatWithUndoList(
                    level.task, GMTaskFormat.GMGeomTaskFormat, 0);
        } finally {
            isSettingUpLevelGame = false;
        }
        if (!loaded) respondToLoadFailure(recordLoadFailure(source, level.levelId));
        return loaded;
    }

    /**
     * Decodes a construction saved in another process with undo-list mode 2. A failure is
     * recorded, the text is kept, the player is told, and false is returned so that the caller
     * loads the level afresh.
     */
    private boolean restoreSavedGame(String gmt, String levelId) {
        // Nothing was saved, so there is nothing to restore
        if (gmt == null) {
            Log.w(TAG, "No saved construction for level " + levelId + "; starting it afresh.");
            return false;
        }
        isSettingUpLevelGame = true;
        boolean decoded;
        try {
            decoded = gameView.decodeTaskWithFormatWithUndoList(gmt, GMTaskFormat.GMGeomTaskFormat, 2);
        } finally {
            isSettingUpLevelGame = false;
        }
        if (!decoded) {
            LoadFailure failure = recordLoadFailure(LoadFailure.Source.RESTORE, levelId);
            // Keeps the unreadable construction on disk
            retainUnreadableGmt(levelId, gmt);
            respondToLoadFailure(failure);
            return false;
        }
        Log.i(TAG, "Restored the construction of level " + levelId + " saved by another process");
        return true;
    }

    /**
     * The diagnostic is freed in the finally block even if building the LoadFailure throws. The
     * failure is kept in lastLoadFailure and logged.
     */
    private LoadFailure recordLoadFailure(LoadFailure.Source source, String levelId) {
        GMLoadDiagnostic diagnostic = gameView.lastLoadDiagnostic();
        LoadFailure failure;
        try {
            failure = new LoadFailure(source, levelId, String.valueOf(diagnostic.getError()),
                    diagnostic.getLine(), diagnostic.getMessage());
        } finally {
            diagnostic.delete();
        }
        lastLoadFailure = failure;
        Log.w(TAG, failure.describe());
        return failure;
    }

    /**
     * The response depends on whether a level is already on screen. During onCreate no level is
     * loaded yet, so level is still null there.
     */
    private void respondToLoadFailure(LoadFailure failure) {
        switch (failure.response(level != null)) {
            case CLOSE_LEVEL:
                Toast.makeText(getApplicationContext(), R.string.level_open_failed,
                        Toast.LENGTH_LONG).show();
                finish();
                break;
            case KEEP_CURRENT_GAME:
                showLoadFailureMessage(failure.source == LoadFailure.Source.SAVED_SOLUTION
                        ? R.string.saved_solution_load_failed : R.string.level_load_failed);
                break;
        }
    }

    private void showLoadFailureMessage(int messageResId) {
        DialogUtils.showDialog(LoadFailureDialog.create(messageResId), this);
    }

    /**
     * shouldShowResult is off while the solution is decoded, so opening a solved solution does not
     * open the result window; it stays off after success and is restored on failure. Mode 1
     * matches the encoding that fieldResult stores.
     */
    public boolean openSavedSolution(SavedSolution solution) {
        boolean prevShouldShowResult = shouldShowResult;
        shouldShowResult = false;
        if (!gameView.decodeTaskWithFormatWithUndoListToInitial(solution.getEncodedSolution(), GMTaskFormat.GMGeomTaskFormat, 1)) {
            shouldShowResult = prevShouldShowResult;
            respondToLoadFailure(recordLoadFailure(LoadFailure.Source.SAVED_SOLUTION, level.levelId));
            return false;
        }
        resetToInitBtn.setVisibility(View.INVISIBLE);
        return true;
    }

    private void setCurrentAlphaForButton(ImageButton button) {
        float currentAlpha = ThemeUtils.getCurrentAlphaForButton(button);
        button.setAlpha(currentAlpha);
    }

    /**
     * With no next level the button is disabled. On an unsolved tutorial level it is enabled only
     * if the next level is unlocked. Otherwise it stays enabled even for a locked next level,
     * which goToNextLevel then handles.
     */
    public void updateNextTaskBtn() {
        String nextLevelId = LevelManager.getManager().nextLevelId(level.levelId);
        ImageButton btn = menuView.getlevelMenuView().findViewById(R.id.nextButton);
        boolean prevLevelWasSolved = ProgressManager.getManager().hasResultForLevel(level.levelId);
        btn.setEnabled(nextLevelId == null ? false : (level.isTutorial && !prevLevelWasSolved ? !ProgressManager.getManager().isLevelLocked(nextLevelId) : true));
        setCurrentAlphaForButton(btn);
    }

    public void updatePrevTaskBtn() {
        String prevLevelId = LevelManager.getManager().previousLevelId(level.levelId);
        ImageButton btn = menuView.getlevelMenuView().findViewById(R.id.prevButton);
        btn.setEnabled(prevLevelId == null ? false : true);
        setCurrentAlphaForButton(btn);
    }

    private boolean goToLevel(String levelId, boolean shouldShowMenu, Bundle state) {
        return goToLevel(levelId, shouldShowMenu, state, null);
    }

    /**
     * The new level id, level and flags are assigned only after loading succeeds, so a failed call
     * returns false and leaves the current level in place. onLevelLoaded runs only on success,
     * before any screen state changes.
     */
    private boolean goToLevel(
            String levelId,
            boolean shouldShowMenu,
            Bundle state,
            @Nullable Runnable onLevelLoaded
    ) {
        Level levelToLoad = LevelManager.getManager().levelWithId(levelId);

        // A construction saved by another process is restored from the state;
        // if that fails, the level is loaded afresh
        boolean restoreFailed = false;
        // Any state, even from this process, triggers the retry of a forwarded unreadable
        // construction and sets isRotating. With a matching pid the shared game control already
        // holds the construction. Otherwise it is decoded, and on failure the level loads afresh;
        // the message appears only when there was a construction to restore.
        if (state != null) {
            retainForwardedUnreadableGmt(state);
            isRotating = true;
            if (state.getInt(APP_PROCESS_ID) != android.os.Process.myPid()) {
                String currentGMT = state.getString(CURRENT_GMT_KEY);
                if (!restoreSavedGame(currentGMT, levelId)) {
                    restoreFailed = currentGMT != null;
                    state = null;
                }
            }
        }

        if (state == null && !loadLevelGame(levelToLoad, LoadFailure.Source.LEVEL)) return false;
        if (onLevelLoaded != null) onLevelLoaded.run();

        currentLevelId = levelId;
        level = levelToLoad;
        // TMove levels report solves through point moves; see onGameViewDidMovePoint.
        isMoveToolTutorial = levelIdEquals("TMove");

        levelInfo = LevelManager.getManager().levelInfos.get(level.levelId);
        informationFragment.setDefinitions(LevelManager.getManager().getDefinition(level.levelId));
        if (level.isTutorial) {
            disableSavedSolutionsButton();
            hideExploreModeBtn();
        } else {
            enableSavedSolutionsButton();
            showExploreModeBtn();
        }
        resizableView.setLevelInfo(levelInfo);

        // A fresh level starts closed: no result pending for the old level, play mode, default
        // tool, explore and V hint flags reset. shouldShowResult starts true so the first solve
        // always shows the result window.
        if (state == null) {
            isRotating = false;
            savedSolutionFragment.setLevel(level).initListView();
            if (shouldShowMenu && ProgressManager.getManager().isLevelPlayed(level.levelId)) {
                showMenu();
            } else {
                hideMenu();
            }
            dismissResultOfPreviousLevel();
            shouldShowResult = true;
            isSolveTMove = false;
            currentTool = null;
            levelInfo = LevelManager.getManager().levelInfoWithId(level.levelId);

            isSettingUpLevelGame = true;
            try {
                gameView.setToolType(com.veldadex.coregeom.wrapper.GMToolManager.sharedInstance().GetToolTypeByName(defaultToolType()));
                gameView.setGameMode(GMGameMode.GMPlayMode);
            } finally {
                isSettingUpLevelGame = false;
            }
            updateViewsDependsOnMode(exploreButton);

            StatsManager.getManager().setLevelId(level.levelId);
            resetToInitBtn.setVisibility(View.INVISIBLE);
            resetToInitBtnIsVisible = false;
            exploreModeOn = false;
            vHintDialogForAngle60HasBeenShownThisTime = false;
        } else {
            // Restored state brings back the tool, the open windows and the flags. The status,
            // undo, redo and move-count callbacks are then replayed by hand, because the
            // construction was not loaded through the game view in this instance.
            currentTool = state.getString(CURRENT_TOOL_TYPE_KEY);
            isSettingUpLevelGame = true;
            try {
                gameView.setToolType(com.veldadex.coregeom.wrapper.GMToolManager.sharedInstance().GetToolTypeByName(currentToolType()));
            } finally {
                isSettingUpLevelGame = false;
            }

            UIUtils.setVisibilityFromBundle(rulesFragment, IS_RULES_WINDOW_VISIBLE_KEY, state);
            UIUtils.setVisibilityFromBundle(informationFragment, IS_INFORMATION_WINDOW_VISIBLE_KEY, state);

            lastHintDetailId = state.getString(LAST_HINT_DETAIL_ID_KEY, null);

            if (state.getBoolean(IS_HINT_WRAPPER_VISIBLE_KEY, false)) {
                hintWrapperFragment.showView();
            } else {
                hintWrapperFragment.hideView();
            }

            resizableView.isResizeWindowLarge = state.getBoolean(IS_RESIZABLE_VIEW_LARGE_KEY);
            shouldShowResult = state.getBoolean(SHOULD_SHOW_RESULT_KEY);
            isSolveTMove = state.getBoolean(IS_SOLVE_T_MOVE_KEY);
            shouldMoveToPackGallery = state.getBoolean(SHOULD_MOVE_TO_PACK_GALLERY_KEY);
            unlockedPackId = state.getString(UNLOCKED_PACK_ID_KEY);
            completedPackId = state.getString(COMPLETED_PACK_ID_KEY);
            exploreModeOn = state.getBoolean(IS_EXPLORE_MODE_ON_KEY, false);
            exploreWindowAlreadyOpen = state.getBoolean(IS_EXPLORE_WINDOW_ALREADY_OPEN_KEY, false);
            resetToInitBtnIsVisible = state.getBoolean(IS_RESET_TO_INIT_BTN_VISIBLE_KEY);
            vHintDialogForAngle60HasBeenShownThisTime = state.getBoolean(IS_V_HINT_DIALOG_SHOWN_KEY, false);
            resetToInitBtn.setVisibility(UIUtils.getViewVisibility(resetToInitBtnIsVisible));

            selectedSavedSolution = state.getInt(SELECTED_SAVED_SOLUTION_KEY, -1);
            savedSolutionFragment.setLevel(level).initListView(selectedSavedSolution);

            UIUtils.setVisibilityFromBundle(savedSolutionFragment, IS_SAVED_SOLUTION_VIEW_VISIBLE_KEY, state);
            UIUtils.setVisibilityFromBundle(buyNightModeFragment, IS_BUY_NIGHT_MODE_VIEW_VISIBLE_KEY, state);
            buyNightModeFragment.bindBundleChoice();

            if (state.getBoolean(IS_GLOSSARY_VISIBLE_KEY)) glossaryFragment.reopenGlossaryWindow();
            else glossaryFragmentView.setVisibility(View.INVISIBLE);

            // The result window reopens only if it was open or pending, and on TMove only after a
            // solving move. Showing it is posted with no delay, so it runs after this method
            // finishes setting up.
            if (state.getBoolean(IS_RESULT_WINDOW_VISIBLE_KEY) && (!isMoveToolTutorial || isSolveTMove)) {
                LevelResult bestLevelResult = ProgressManager.getManager().bestResultForLevel(currentLevelId);
                if (bestLevelResult != null) {
                    resultFragment.setLevelResult(bestLevelResult);
                }
                shouldShowResult = true;
                resultHandler.postDelayed(() -> {
                    showResult(fieldResult());
                    gameView.isLocked = false;
                }, 0L);
            }
            onGameViewDidChangeTaskStatus(gameView);
            if (isSolveTMove) onGameViewDidMovePoint(gameView);
            if (state.getBoolean(IS_MENU_VISIBLE_KEY)) {
                showMenu();
            }
            onGameViewDidChangeUndoStatus(gameView);
            onGameViewDidChangeRedoStatus(gameView);
            onGameViewDidChangeMoveCount(gameView);
        }

        loadHints();
        loadToolPanel();
        updateNextTaskBtn();
        updatePrevTaskBtn();
        // The large info window opens for a level never played before, or when it was large before
        // the state was saved.
        if (!ProgressManager.getManager().isLevelPlayed(levelInfo.levelId) || resizableView.isResizeWindowLarge) {
            resizableView.showLargeWindow(false);
        }
        ProgressManager.getManager().setLastPlayedLevelId(levelInfo.levelId);

        // A hint timer is created only when a timer start is on record and HintManager does not
        // yet allow unlocking a hint.
        if (UserManager.getManager().getCurrentUserData().containsUserDefaultsKey("HintManagerLastTimerFireStart") && !HintManager.getManager().shouldUnlockHint()) {
            HintManager.getManager().createTimerForHints();
        }

        // This runs after loadToolPanel because the tutorial is built on the new toolsAdapter.
        setupTutorialOrInvalidateIfNeeded();

        // Tells the user that the saved construction could not be restored
        if (restoreFailed) showLoadFailureMessage(R.string.saved_game_restore_failed);
        return true;
    }

    /**
     * Tutorial levels get no hints: the button is disabled and the list is emptied. Otherwise each
     * hint takes its localized title and link fields by hint id, and the link text is looked up by
     * localizedLinkFrom.
     */
    private void loadHints() {
        if (level.isTutorial) {
            disableHintsButton();
            RecyclerView hintRecyclerView = findViewById(R.id.hintRecyclerView);
            hintRecyclerView.setAdapter(null);
        } else {
            enableHintsButton();

            RecyclerView hintRecyclerView = findViewById(R.id.hintRecyclerView);
            hintRecyclerView.setHasFixedSize(true);

            LinearLayoutManager hintLayoutManager
                    = new LinearLayoutManager(LevelActivity.this);
            hintLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            hintRecyclerView.setLayoutManager(hintLayoutManager);

            ArrayList<Hint> hints = HintManager.getManager().hintsForLevelId(level.levelId);
            if(HintManager.getManager().hintsForLevelId(level.levelId) != null) {
                for (Hint hint : hints) {
                    if (HintManager.getManager().localizedHints.get(hint.hintId) != null) {
                        Hint localizedHint = HintManager.getManager().localizedHints.get(hint.hintId);
                        hint.localizedFactTitle = localizedHint.localizedFactTitle;
                        hint.localizedLink = localizedHint.localizedLink;
                        hint.localizedLinkFrom = localizedHint.localizedLinkFrom;
                    }
                }
                for (Hint hint : hints) {
                    if (hint.localizedLinkFrom != null) {
                        hint.localizedLinkText = HintManager.getManager().hintLinkTextTypes.get(hint.localizedLinkFrom);
                    }
                }
            }
            final HintsAdapter hintsAdapter = new HintsAdapter(hintRecyclerView, this, hints);

            hintRecyclerView.setAdapter(hintsAdapter);
        }
    }

    /**
     * Sizes are passed to gameControl in density-independent units. For example, 1080 pixels at
     * density 2.625 becomes about 411.43. A zero width or height, or an unchanged size, sends
     * nothing. The tutorial animation update is posted so that it runs after the layout pass.
     */
    private void trackRenderViewSize(GMRender renderView) {
        renderView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int width = right - left;
            int height = bottom - top;

            // Marker for when view size was not set.
            if (width == 0 || height == 0) {
                return;
            }

            // Ignoring invalidation when viewSize was not changed.
            if (width == renderWidth && height == renderHeight) {
                return;
            }

            renderWidth = width;
            renderHeight = height;

            float density = getResources().getDisplayMetrics().density;

            gameControl.setViewSize(width / density, height / density);
            gameView.gameControlNeedDisplay();
            view.post(this::updateTutorialAnimationIfNeeded);
        });
    }
}
