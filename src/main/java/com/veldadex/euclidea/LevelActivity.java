/*
 * Runs one geometry level on screen and routes its outcomes. onCreate resolves the level from the
 * "levelId" intent extra, builds a GameView over the render view and the application's
 * gameControl, and finds the info, result, rules, glossary, information and menu fragments from
 * the layout. The activity observes both the GameView and the progress manager. When the game view
 * reports a solved status, handleResult builds a result with fieldResult, registers and stores it,
 * and shows it through showResult after a short delay. Next, previous, back and gallery actions
 * open another LevelActivity, LevelsActivity or PacksActivity; pack unlock or completion callbacks
 * redirect these toward PacksActivity. onSaveInstanceState writes window visibility, flags and the
 * encoded construction, and onCreate reads them back in a fixed order.
 */
package com.veldadex.euclidea;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldadex.coregeom.GMRender;
import com.veldadex.coregeom.GMToolInfo;
import com.veldadex.coregeom.GMToolManager;
import com.veldadex.coregeom.GameView;
import com.veldadex.coregeom.wrapper.GMFigureType;
import com.veldadex.coregeom.wrapper.GMGameMode;
import com.veldadex.coregeom.wrapper.GMGameViewRenderStyle;
import com.veldadex.coregeom.wrapper.GMSolvedStatus;
import com.veldadex.coregeom.wrapper.GMTaskFormat;
import com.veldadex.euclidea.dialog.ExploreDialog;
import com.veldadex.euclidea.dialog.SkipDialog;
import com.veldadex.euclidea.dialog.VHelpDialog;
import com.veldadex.euclidea.dialog.VariantsDialog;
import com.veldadex.euclidea.statistics.StatsManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

/**
 * Registers itself as an observer of the GameView and the progress manager in onCreate; onDestroy
 * unregisters it only from the progress manager.
 */
public class LevelActivity extends FragmentActivity implements GameView.Observer, GMProgressManager.Observer{

    /**
     * Resolved from the "levelId" intent extra; its levelId keys every lookup in the level,
     * progress and stats managers.
     */
    public GMLevel level;
    /**
     * initLevel resets this to false; while it is true, move label updates are skipped and the
     * result waits 2500 ms instead of 500 ms.
     */
    public boolean isComboTut;
    /**
     * Taken from the levelInfos map in onCreate and fetched again through levelInfoWithId each
     * time initLevel runs.
     */
    public GMLevelInfo levelInfo;
    public GMLevelManager levelManager;
    public LevelMenuView menuView;
    public GameView gameView;
    public ToolsAdapter toolsAdapter;
    public GMLevelInfoResizableView resizableView;
    public GMLevelResultView resultFragment;
    public View resultView;
    public GMRulesViewController rulesFragment;
    public GMInformationScreen informationFragment;
    /**
     * Mirrors whether the game view is in explore mode, so the mode can be saved in the bundle and
     * restored in onCreate.
     */
    public boolean exploreModeOn = false;
    public GMGlossaryView glossaryFragment;
    public GMProgressManager progressManager;
    public StatsManager statsManager;
    /**
     * Read from shared preferences each time explore mode is turned on; setExploreModeAlreadyShown
     * writes only the preference, not this field.
     */
    public boolean exploreModeAlreadyShown;
    /**
     * Stored in shared preferences as the int 1 once set; any other value, including a missing key
     * (default 0), reads as false.
     */
    public boolean circleCenterVariantsAlreadyShown;
    /**
     * True only for the level "TMove"; there task status changes are ignored and the result is
     * raised by moving a point instead.
     */
    public boolean isMoveToolTutorial;
    /**
     * Set at the end of onSaveInstanceState and cleared in onResume; while it is true,
     * handleResult returns at once, so no result is registered or shown between a save and the
     * next resume.
     */
    public boolean isKilling = false;
    /**
     * Gates the result display. It is set on a fresh start or after an improved result, and
     * handleResult clears it at its end, so a later solve of the same construction shows nothing
     * unless it beats the best result.
     */
    public boolean shouldShowResult;
    /**
     * Set by the pack unlock and pack complete callbacks; once true, back, gallery, next and
     * previous all go to PacksActivity instead.
     */
    public boolean shouldMoveToPackGallery;
    /**
     * Blocks repeated taps on Next from opening more than one skip dialog; onClickSkipLevel clears
     * it before retrying the move.
     */
    public boolean nextButtonClicked = false;
    public String unlockedPackId;
    public String completedPackId;
    /**
     * The "menuVisibility" extra passed between level activities, either "shown" or "closed".
     */
    public String menuVisible;
    /**
     * Records that the move tool tutorial was solved, so onCreate can raise its result again after
     * recreation.
     */
    public boolean isSolveTMove = false;
    /**
     * Set by showResult for "TEquilateral" when the best result lacks the V star.
     */
    public boolean shouldShowVHelp;
    /**
     * True while a result window that was visible at save time is being rebuilt; handleResult then
     * skips registering the result and saving the attempt, and shows it with zero delay.
     */
    public boolean restoreResult;
    public String currentLanguage;
    RelativeLayout levelLayout;
    public GMSolutionManager solutionManager;
    public SharedPreferences sharedPreferences;
    public View rulesFragmentView;
    public View glossaryFragmentView;
    public View informationFragmentView;
    public GMDefinition curDefinition;
    /**
     * Either "yes" or left null; popToPacksGallery passes it to PacksActivity as the "needToPay"
     * extra.
     */
    public String needToPay;

    /**
     * Bundle key under which the process id is saved, so onCreate can tell whether the process was
     * restarted.
     */
    final String APP_PROCESS_ID = "AppProcessID";
    /**
     * Tool type restored from the bundle; null means currentToolType falls back to
     * defaultToolType.
     */
    String currentTool;
    @SuppressLint({"ClickableViewAccessibility", "CommitPrefEdits"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        currentLanguage = ((EuclideaApplication)getApplication()).currentLanguage;
        solutionManager = GMSolutionManager.getManager();
        progressManager = GMProgressManager.getManager();
        statsManager = StatsManager.getManager();
        sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences_file),MODE_PRIVATE);
        // The preference is an int flag, 1 meaning the circle center variants dialog was already
        // shown.
        int circleCenterVariantsInt = sharedPreferences.getInt("circleCenterVariantsAlreadyShown", 0);
        circleCenterVariantsAlreadyShown = circleCenterVariantsInt == 1;

        levelManager = GMLevelManager.getManager();
        Intent intent = getIntent();
        // The intent must carry "levelId", and levelInfos must hold an entry for it; both lookups
        // are used on the next line with no null check.
        level = levelManager.levelWithId(intent.getStringExtra("levelId"));
        levelInfo = levelManager.levelInfos.get(level.levelId);
        menuVisible = intent.getStringExtra("menuVisibility");
        curDefinition = levelManager.getDefinition(level.levelId);

        // Window features must be requested before setContentView, which is why this precedes the
        // layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_level);

        GMRender render = (GMRender) findViewById(R.id.geomRender);
        render.setBGColor(0xFFFAFAFA);

        // The game view drives the render view with the application's shared gameControl, so the
        // construction state lives with the application rather than with this activity.
        gameView = new GameView(this, render, ((EuclideaApplication)getApplicationContext()).gameControl);
        gameView.registerObserver(this);
        gameView.loadStyleFileForRenderStyle(GMGameViewRenderStyle.GMStandartRenderStyle);
        // The stats manager reads figures and moves from this game view, so it has to be set
        // before any counting starts.
        statsManager.setGameView(gameView);
        progressManager.registerObserver(this);
        levelLayout = (RelativeLayout)findViewById(R.id.levelLayout);

        // These fragments are declared in the layout and exist once setContentView returns; their
        // root views are cached so visibility can be toggled directly.
        resizableView = (GMLevelInfoResizableView)getSupportFragmentManager().
                findFragmentById(R.id.infoResizableWindow);
        resultFragment = (GMLevelResultView)getSupportFragmentManager().findFragmentById(R.id.resultFragment);

        resultView = resultFragment.getView();
        resizableView.setLevelInfo(levelInfo);

        rulesFragment = (GMRulesViewController)getSupportFragmentManager().findFragmentById(R.id.rulesFragment);

        glossaryFragment = (GMGlossaryView)getSupportFragmentManager().findFragmentById(R.id.glossaryFragment);
        informationFragment = (GMInformationScreen) getSupportFragmentManager().findFragmentById(R.id.informationFragment);
        rulesFragmentView = rulesFragment.getView();
        glossaryFragmentView = glossaryFragment.getView();
        informationFragmentView = informationFragment.getView();
        // The menu comes from the framework fragment manager, unlike the support fragments above.
        menuView = (LevelMenuView)getFragmentManager().findFragmentById(R.id.menuFragment);

        isMoveToolTutorial = level.levelId.equals("TMove");

        // Tutorial levels hide the explore button, so explore mode can't be entered there.
        hideExploreModeBtn(level.tutorial);

        // A fresh start: there is no bundle, so the task is loaded from its file and play mode is
        // set.
        if(savedInstanceState == null) {

            // The menu opens only when the previous level passed "shown" and this level was played
            // before. An unplayed level always starts with the menu closed.
            if(menuVisible != null && menuVisible.equals("shown") && progressManager.isLevelPlayed(level.levelId)){
                showMenu();
            }else {
                hideMenu();
            }

            shouldShowResult = true;
            initLevel();
            // initLevel must run first so that the game view has the task loaded before the
            // default tool is chosen.
            gameView.setToolType(defaultToolType());
            gameView.setGameMode(GMGameMode.GMPlayMode);
            statsManager.refreshRestartTapCount();
            statsManager.setLevelId(level.levelId);
        } else {

            // Within the same process the construction held by gameControl is kept as is. Only
            // when the saved pid differs from the current one is the task, with its undo list,
            // decoded from the saved "currentGMT" string.
            int previousProcessID = savedInstanceState.getInt(APP_PROCESS_ID);
            int currentProcessID = android.os.Process.myPid();
            if(previousProcessID != currentProcessID) {
                gameView.decodeTaskWithFormatWithUndoList(savedInstanceState.getString("currentGMT"),
                        GMTaskFormat.GMGeomTaskFormat, true);
            }

            // A null saved tool makes currentToolType fall back to the default tool for the level.
            currentTool = savedInstanceState.getString("currentToolType");
            gameView.setToolType(currentToolType());
            rulesFragmentView.setVisibility(
                    savedInstanceState.getBoolean("rulesWindowVisibility") ? View.VISIBLE : View.INVISIBLE);
            informationFragmentView.setVisibility(
                    savedInstanceState.getBoolean("informationWindowVisibility") ? View.VISIBLE : View.INVISIBLE);

            resizableView.resizeWindowLarge = savedInstanceState.getBoolean("resizableViewLargeWindow");
            shouldShowResult = savedInstanceState.getBoolean("shouldShowResult");
            isSolveTMove = savedInstanceState.getBoolean("isSolveTMove");
            shouldMoveToPackGallery = savedInstanceState.getBoolean("shouldMoveToPackGallery");

            unlockedPackId = savedInstanceState.getString("unlockedPackId");
            completedPackId = savedInstanceState.getString("completedPackId");
            if (savedInstanceState.getBoolean("glossaryWindowVisibility")) {
                String language = savedInstanceState.getString("currentLanguage");
                // If the app language changed since the save, the glossary is reopened with an
                // empty term instead of the old URL, so it loads in the new language.
                if (language != null && !language.equals(currentLanguage)) {
                    glossaryFragment.openGlossaryWindow("");
                } else {
                    String curUrl = savedInstanceState.getString("glossaryWindowCurUrl");
                    glossaryFragment.webView.loadUrl(curUrl);
                    glossaryFragmentView.setVisibility(View.VISIBLE);
                }
            } else {
                glossaryFragmentView.setVisibility(View.INVISIBLE);
            }
            // A visible or pending result window forces the restore path. handleResult then shows
            // the result again without registering it a second time.
            if (savedInstanceState.getBoolean("resultWindowVisibility")) {
                shouldShowResult = true;
                restoreResult = true;
            }
            // No task status callback fires during recreation, so it is called directly to rebuild
            // the result window.
            if (shouldShowResult) {
                onGameViewDidChangeTaskStatus(gameView);
            }

            if(isSolveTMove){
                onGameViewDidMovePoint(gameView);
            }
            if (savedInstanceState.getBoolean("menuVisibility")) {
                showMenu();
            }
            // Refreshes the tool panel and the explore button icon from the game view's current
            // mode, then restores the flag.
            if (savedInstanceState.getBoolean("exploreModeOn")) {
                updateViewsDependsOnMode(findViewById(R.id.exploreButton));
                exploreModeOn = true;
            }

            circleCenterVariantsAlreadyShown = sharedPreferences.getInt("circleCenterVariantsAlreadyShown", 0) == 1;
            // Undo, redo and move count callbacks also don't fire on recreation, so the buttons
            // and label are refreshed from the restored state here.
            onGameViewDidChangeUndoStatus(gameView);
            onGameViewDidChangeRedoStatus(gameView);
            onGameViewDidChangeMoveCount(gameView);
        }

        // Runs in both branches, after the game mode is settled, because the tool list depends on
        // play or explore mode.
        loadToolPanel();
        updateNextTaskBtn();
        updatePrevTaskBtn();

        ImageButton helpBtn = (ImageButton) findViewById(R.id.helpTap);

        // The large info window is shown for a level never played or one saved with the large
        // window open; onResume repeats this check.
        if (!progressManager.isLevelPlayed(levelInfo.levelId) || resizableView.resizeWindowLarge) {
            resizableView.showLargeWindow(false);
        }
        progressManager.setLastPlayedLevelId(levelInfo.levelId);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                informationFragment.openInformationWindow();
            }
        });
    }

    /**
     * These wrappers expose the overlay fragments to other classes in the package.
     */
    protected void openRulesWindow() {
        rulesFragment.openRulesWindow(false);
    }
    protected void closeRulesWindow() {
        rulesFragment.closeRulesWindow();
    }
    protected void openGlossaryWindow(String termId) {
        glossaryFragment.openGlossaryWindow(termId);
    }
    protected void closeGlossaryWindow() { glossaryFragment.closeGlossaryWindow(); }
    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Without this, the progress manager would keep calling a destroyed activity.
        progressManager.unregisterObserver(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        View decorView = getWindow().getDecorView();
        // Reapplies the system UI flags from Utils on every resume.
        decorView.setSystemUiVisibility(Utils.getFlags());
        if (!progressManager.isLevelPlayed(levelInfo.levelId) || resizableView.resizeWindowLarge) {
            resizableView.showLargeWindow(false);
        }
        progressManager.setLastPlayedLevelId(levelInfo.levelId);
        // The stats timer runs only between resume and pause; onPause stops it and saves the
        // stats.
        statsManager.startTimer();
        isKilling = false;
        // Asks the game control to redraw once the activity is visible again.
        gameView.gameControlNeedDisplay();
    }
    @Override
    protected void onPause() {
        super.onPause();
        statsManager.stopTimer();
        statsManager.saveStats();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("rulesWindowVisibility", rulesFragment.isVisible());
        savedInstanceState.putBoolean("informationWindowVisibility", informationFragment.isVisible());
        savedInstanceState.putBoolean("glossaryWindowVisibility", glossaryFragment.isVisible());
        // Also true while the game view is locked, which covers the 500 or 2500 ms delay before
        // the result appears. A save during that delay still restores the result window.
        savedInstanceState.putBoolean("resultWindowVisibility", gameView.isLocked || resultFragment.isVisible());
        savedInstanceState.putBoolean("resizableViewLargeWindow", resizableView.resizeWindowLarge);
        savedInstanceState.putBoolean("exploreModeOn", exploreModeOn);
        savedInstanceState.putBoolean("menuVisibility", menuView.isVisible());

        savedInstanceState.putBoolean("shouldShowResult", shouldShowResult);
        savedInstanceState.putBoolean("shouldMoveToPackGallery", shouldMoveToPackGallery);
        savedInstanceState.putBoolean("isSolveTMove", isSolveTMove);
        savedInstanceState.putString("glossaryWindowCurUrl", glossaryFragment.webView.getUrl());

        savedInstanceState.putString("unlockedPackId", unlockedPackId);
        savedInstanceState.putString("completedPackId", completedPackId);

        savedInstanceState.putString("currentToolType", gameView.toolType());
        savedInstanceState.putString("currentLanguage", currentLanguage);
        // Saves the construction with its undo list; onCreate decodes it only after a process
        // restart.
        savedInstanceState.putString("currentGMT", gameView.encodeTaskWithUndoList(true));
        savedInstanceState.putInt(APP_PROCESS_ID, android.os.Process.myPid());
        // Set after every field is written, so any result callback arriving before onResume is
        // ignored by handleResult.
        isKilling = true;
        super.onSaveInstanceState(savedInstanceState);
    }


    // GameView observer

    @Override
    public void onGameViewDidChangeUndoStatus(GameView gameView) {

        // The touch listener is installed only while undo is possible; otherwise the disabled icon
        // is set and the listener removed, so touches do nothing.
        final ImageButton undoButton = (ImageButton)findViewById(R.id.undoButton);

        if (gameView.isCanUndo()) {
            undoButton.setImageResource(R.drawable.level_undo);

            undoButton.setOnTouchListener(new View.OnTouchListener() {
                @SuppressWarnings("deprecation")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideMenu();
                    // ACTION_DOWN tints the button as pressed; ACTION_UP clears the tint and
                    // undoes. Returning true consumes the gesture, so the up event reaches this
                    // listener.
                    int eventaction = event.getAction();
                    switch (eventaction) {
                        case MotionEvent.ACTION_DOWN:
                            int color = getResources().getColor(R.color.level_menu_button_background_color_hover);
                            undoButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                            break;
                        case MotionEvent.ACTION_UP:
                            undoButton.clearColorFilter();
                            handleUndo();
                            break;
                    }
                    return true;
                }
            });
        } else {
            undoButton.setImageResource(R.drawable.level_undo_disable);
            undoButton.setOnTouchListener(null);
        }
    }

    @Override
    public void onGameViewDidChangeRedoStatus(final GameView gameView) {
        // Same pattern as undo, but redo goes straight to the game view and is not counted by the
        // stats manager.
        final ImageButton redoButton = (ImageButton) findViewById(R.id.redoButton);
        if(gameView.isCanRedo()) {
            redoButton.setImageResource(R.drawable.level_redo);

            redoButton.setOnTouchListener(new View.OnTouchListener() {
                @SuppressWarnings("deprecation")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideMenu();
                    int eventaction = event.getAction();
                    switch (eventaction) {
                        case MotionEvent.ACTION_DOWN:
                            int color = getResources().getColor(R.color.level_menu_button_background_color_hover);
                            redoButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                            break;
                        case MotionEvent.ACTION_UP:
                            redoButton.clearColorFilter();
                            gameView.redo();
                            break;
                    }
                    return true;
                }
            });
        } else {
            redoButton.setImageResource(R.drawable.level_redo_disable);
            redoButton.setOnTouchListener(null);
        }
    }

    @Override
    public void onGameViewDidChangeMoveCount(GameView gameView) {
        // Skipped while the combo tutorial flag is set, so the label keeps its last text.
        if (!isComboTut) {
            updateMoveLabel();
        }
    }

    @Override
    public void onGameViewDidChangeTaskStatus(GameView gameView) {

        // The move tool tutorial finishes through onGameViewDidMovePoint instead, so status
        // changes are ignored there.
        if(isMoveToolTutorial) return;
        // Both one found variant and all variants count as solved; the no-solution status never
        // reaches handleResult from here.
        if (gameView.solved() == GMSolvedStatus.GMAllSolution || gameView.solved() == GMSolvedStatus.GMOneSolution){
            handleResult();
        }
    }

    @Override
    public void onGameViewDidChangeGameMode(GameView gameView) {

    }
    @Override
    public void onGameViewDidMovePoint(GameView gameView) {
        // shouldShowResult is cleared after the first result, so only the first point move in this
        // tutorial raises a result.
        if(isMoveToolTutorial && shouldShowResult) {
            isSolveTMove = true;
            handleResult();
        }
    }
    @Override
    public void onGameViewDidTouchScreen(GameView gameView, boolean touch) {

        // Any touch on the board closes the menu.
        hideMenu();
    }
    @Override
    public void onGameViewDidAddObject(GameView gameView, GMFigureType type) {

    }

    @Override
    public void onBackPressed() {

        // Back closes the topmost overlay first: rules, information, glossary, then the large info
        // window, then the menu. Only when none is open does it leave the level.
        if (rulesFragment.isVisible()) {
            rulesFragmentView.setVisibility(View.INVISIBLE);
        }else if (informationFragment.isVisible()) {
            informationFragmentView.setVisibility(View.INVISIBLE);
        }else if (glossaryFragment.isVisible()) {
            glossaryFragmentView.setVisibility(View.INVISIBLE);
        }else if (resizableView.resizeWindowLarge) {
            resizableView.hideLargeWindow();
        }else if(menuView.isVisible()){
            hideMenu();
        }else if(shouldMoveToPackGallery) {
            popToPacksGallery();
        } else {
            // Returns to the level list of the pack that holds this level; CLEAR_TOP reuses an
            // existing LevelsActivity on the back stack.
            String packId = levelManager.packWithLevelId(level.levelId).packId;
            Intent intent = new Intent(this, LevelsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("packId", packId);
            startActivity(intent);
            finish();
        }
    }

    //Banner Control buttons click

    public void onMenuButtonClick(View v) {
         showMenu();
    }
    public void showMenu(){
        menuView.show();
        // Redo is hidden while the menu is open, and the overlay is shown over the board.
        findViewById(R.id.redoButton).setVisibility(View.INVISIBLE);
        findViewById(R.id.overlay).setVisibility(View.VISIBLE);
    }
    public void onHideMenuButtonClick(View v) {
        hideMenu();
    }
    public void hideMenu(){
        // Does nothing when the menu is already hidden, so it can be called on every touch.
        if(menuView.isVisible()) {
            menuView.hide();
            findViewById(R.id.overlay).setVisibility(View.GONE);
            findViewById(R.id.redoButton).setVisibility(View.VISIBLE);
        }
    }
    public void handleUndo() {
        gameView.undo();
        // Undo taps from the button are counted in the stats.
        statsManager.incrementUndoTapCount();
    }
    public void onGalleryButtonClick(View v) {
        // Like back, except that the glossary and menu are not checked and this activity is not
        // finished when opening the level list.
        if (rulesFragment.isVisible()) {
            rulesFragmentView.setVisibility(View.INVISIBLE);
        } else if (informationFragment.isVisible()) {
            informationFragmentView.setVisibility(View.INVISIBLE);
        } else if (resizableView.resizeWindowLarge) {
            resizableView.hideLargeWindow();
        } else if(shouldMoveToPackGallery) {
            popToPacksGallery();
        }else {
            String packId = levelManager.packWithLevelId(level.levelId).packId;
            Intent intent = new Intent(this, LevelsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("packId", packId);
            startActivity(intent);
        }
    }
    public void onNextButtonClick(View v) {

        if(!nextButtonClicked) {
            if(shouldMoveToPackGallery) {
                popToPacksGallery();
                return;
            }
            // Next follows one of four paths. An unlocked next level opens directly, passing on
            // the menu state. A locked level after a solved one goes to the packs gallery,
            // unlocking the dependent levels unless yourShallNoPass holds for it. A locked level
            // after an unsolved one opens the skip dialog.
            final String nextLevelId = levelManager.nextLevelId(level.levelId);
            if (progressManager.isLevelLocked(nextLevelId)) {
                if(progressManager.bestResultForLevel(level.levelId) != null) {
                    if (progressManager.yourShallNoPass(nextLevelId)) {
                        popToPacksGallery();
                    } else {
                        progressManager.unlockLevelsWithIds(progressManager.dependentLevelsOfLevel(level.levelId));
                        popToPacksGallery();
                    }
                }else {
                    nextButtonClicked = true;
                    showSkipDialog();
                }
            } else {
                // Opens the next level and finishes this one, so the back stack holds one level at
                // a time.
                Intent intent = new Intent(this, LevelActivity.class);
                intent.putExtra("levelId", nextLevelId);
                intent.putExtra("menuVisibility", menuView.isVisible() ? "shown": "closed");
                startActivity(intent);
                finish();
            }
        }
    }
    public void onPrevButtonClick(View v) {

        if(shouldMoveToPackGallery) {
            popToPacksGallery();
        }else {
            // Opens the previous level without a lock check.
            String previousLevelId = levelManager.previousLevelId(level.levelId);
            Intent intent = new Intent(this, LevelActivity.class);
            intent.putExtra("levelId", previousLevelId);
            intent.putExtra("menuVisibility", menuView.isVisible() ? "shown": "closed");
            startActivity(intent);
            finish();
        }
    }

    public void onRestartButtonClick(View v) {

        // Restart closes the menu and forces play mode before the task is reloaded, so the tool
        // panel is rebuilt for play tools.
        onHideMenuButtonClick(v);
        turnOffExploreMode();

        updateViewsDependsOnMode(findViewById(R.id.exploreButton));
        initLevel();
        String defToolType = defaultToolType();
        gameView.setToolType(defToolType);
        // The adapter is told the active tool separately from the game view so the panel
        // highlights it.
        toolsAdapter.displayActiveTool(defToolType);
        statsManager.incrementRestartTapCount();
    }
    /**
     * Reloads the task from level.taskFileName on the class path. Lines are joined with '\n', and
     * the text is decoded without an undo list, which discards the current construction.
     */
    public void initLevel() {
        isComboTut = false;
        currentTool = null;
        levelInfo = levelManager.levelInfoWithId(level.levelId);

        InputStream inputStream = getClass().getClassLoader().getResourceAsStream(level.taskFileName);

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder text = new StringBuilder();
        try{
            String line = reader.readLine();
            while(line != null){
                text.append(line);
                text.append('\n');
                line = reader.readLine();
            }
            gameView.decodeTaskWithFormatWithUndoList(text.toString(),GMTaskFormat.GMGeomTaskFormat, false);
        } catch (IOException e) {
            // A read failure is only logged; the game view then keeps whatever task it held.
            Log.e("Error", "Error in init level");
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                Log.e("Error", "Error in init level");
            }
        }
    }
    private void loadToolPanel() {

        ArrayList<String> tools;
        // Play mode lists the tools available for the level; explore mode uses the explore list
        // for the same level.
        if(gameView.gameMode() == GMGameMode.GMPlayMode) {
            tools = progressManager.toolTypesAvailableForLevel(level.levelId);
        }else {
            tools = progressManager.toolTypesAvailableForExploreForLevel(level.levelId);
        }
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.toolsRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        // Landscape lays the tools out vertically on any screen width; portrait lays them out
        // horizontally.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && getResources().getConfiguration().smallestScreenWidthDp >= 600){
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }else{
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }

        mRecyclerView.setLayoutManager(linearLayoutManager);
        ArrayList<GMToolInfo> toolInfos = new ArrayList<>();

        // Each tool type string is turned into its GMToolInfo for the adapter, keeping the order
        // from the progress manager.
        for(String tool : tools) {
            GMToolInfo toolInfo = GMToolManager.toolInfoWithType(tool);
            toolInfos.add(toolInfo);
        }
        toolsAdapter = new ToolsAdapter(toolInfos, gameView);
        mRecyclerView.setAdapter(toolsAdapter);
    }
    /**
     * Chooses the starting tool. Example: with available ["LineTool", "CircleTool"], two entries
     * include "CircleTool", so it is chosen. With ["LineTool"] alone, that single entry is used.
     * An empty list gives null.
     */
    private String defaultToolType() {
        ArrayList<String> availableTypes = progressManager.toolTypesAvailableForLevel(level.levelId);
        String curTool;
        if (availableTypes.size() == 0) {
            curTool = null;
        } else if (availableTypes.size() == 1) {
            curTool = availableTypes.get(0);
        } else if (availableTypes.contains("CircleTool")) {
            curTool = "CircleTool";
        } else if (level.allowedToolTypes != null && level.allowedToolTypes.size() > 0) {
            curTool = level.allowedToolTypes.get(0);
        } else {
            curTool = availableTypes.get(0);
        }
        return curTool;
    }
    /**
     * Keeps a tool restored from the bundle; a null tool means the default.
     */
    private String currentToolType() {
        String curTool;
        if (currentTool != null) {
            curTool = currentTool;
        } else {
            curTool = defaultToolType();
        }
        return curTool;
    }
    private void handleResult() {
        // Results are never recorded in explore mode or between a save and the next resume.
        if(gameView.gameMode() == GMGameMode.GMExploreMode || isKilling) return;
        GMLevelResult levelResult = fieldResult();
        boolean needToSend;

        // Check if the current result is better than early one
        GMLevelResult bestResult = progressManager.bestResultForLevel(level.levelId);

        // A first result is always sent. A later result is sent only when it improves on the best
        // one.
        needToSend = bestResult == null;

        // An improvement is fewer elementary moves, fewer line moves or more variants found.
        // Example: best 5E/3L and new 4E/3L gives 5 > 4, so the result is shown and sent.
        if (bestResult != null && (bestResult.elementaryMoves > levelResult.elementaryMoves || bestResult.lineMoves > levelResult.lineMoves
                    || bestResult.foundVariantsCount < levelResult.foundVariantsCount)) {
            shouldShowResult = true;
            needToSend = true;
        }
        if (!restoreResult) {
            // Registering may replace the best result, so the stars are read back from the best
            // result on the next lines.
            progressManager.registerResultForLevel(levelResult, level.levelId);
        }
        final GMLevelResult lvlResult = levelResult;
        lvlResult.stars = progressManager.bestResultForLevel(level.levelId).stars;
        if (!level.tutorial && !restoreResult) {
            // Every completed attempt outside tutorials is saved, whether or not it improves the
            // best result.
            solutionManager.saveAttemptToDB(gameView, levelResult);
        }
        if (shouldShowResult) {
            Handler handler = new Handler();
            // A restored window shows at once on the next loop pass and clears restoreResult
            // afterwards.
            if(restoreResult){
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        showResult(lvlResult);
                        gameView.isLocked = false;
                        restoreResult = false;
                    }
                }, 0);
            }else {
                // The board stays locked until the delayed showResult runs; onSaveInstanceState
                // reads this lock to keep the result across recreation.
                gameView.isLocked = true;
                if (needToSend) {
                    solutionManager.saveSolutionToDB(gameView, levelResult);
                    // The solution is always stored locally first; it is sent from the database
                    // only when the solution manager reports a connection.
                    if (solutionManager.isConnected()) {
                        solutionManager.sendSolutionFromDb();
                    }
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showResult(lvlResult);
                        gameView.isLocked = false;
                    }
                }, isComboTut ? 2500:500);
            }
        }
        // The result may have unlocked the next level, so the Next button state is refreshed.
        updateNextTaskBtn();
        shouldShowResult = false;
    }
    public GMLevelResult fieldResult() {

        // Builds the result from the game view's current counts. All variants maps to
        // level.variantsCount; for example, a level with 2 variants solved in full records 2, and
        // one solution records 1.
        GMLevelResult levelResult = new GMLevelResult();
        levelResult.levelId = level.levelId;
        levelResult.date = new Date();
        levelResult.elementaryMoves = gameView.elementaryMovesCount();
        levelResult.lineMoves = gameView.lineMovesCount();
        if (gameView.solved().equals(GMSolvedStatus.GMNoSolution)) {
            levelResult.foundVariantsCount = 0;
        } else if (gameView.solved().equals(GMSolvedStatus.GMOneSolution)) {
            levelResult.foundVariantsCount = 1;
        } else if (gameView.solved().equals(GMSolvedStatus.GMAllSolution)) {
            levelResult.foundVariantsCount = level.variantsCount;
        }
        // Stars come from the level's own rule over the two move counts and the variants found.
        levelResult.stars = level.starsForSolutionWithElementaryMovesLineMoves(
          levelResult.elementaryMoves,
          levelResult.lineMoves,
          levelResult.foundVariantsCount
        );
        levelResult.encodedSolution = gameView.encodeTaskWithUndoList(true);

        // Hints are always stored as an empty string.
        levelResult.encodedHints = "";
        return levelResult;
    }

    public void updateNextTaskBtn() {
        // Next is disabled and drawn at half opacity when no level follows this one.
        String nextLevelId = levelManager.nextLevelId(level.levelId);
        ImageButton nextButton = (ImageButton)menuView.levelMenuView.findViewById(R.id.nextButton);
        if (nextLevelId == null) {
            nextButton.setEnabled(false);
            nextButton.setAlpha(0.5f);
        } else {
            nextButton.setEnabled(true);
            nextButton.setAlpha(1f);
        }
    }
    public void updatePrevTaskBtn() {

        // Previous is enabled only when a previous level exists, dimmed to half opacity otherwise.
        String prevLevelId = levelManager.previousLevelId(level.levelId);
        boolean isLevelExist = prevLevelId != null;
        ImageButton prevButton = (ImageButton)menuView.levelMenuView.findViewById(R.id.prevButton);
        prevButton.setEnabled(isLevelExist);
        prevButton.setAlpha(isLevelExist ? 1f : 0.5f);
    }
    public void showResult(GMLevelResult levelResult) {
        // Each fragment is updated only when it is attached, so a delayed call after detachment
        // skips it.
        if(resizableView.isAdded()){
            resizableView.updateGoalMoves();
            resizableView.markWonStars();
        }
        if(resultFragment.isAdded()) {
            resultFragment.setLevelResult(levelResult);
        }

        if(level.levelId.equals("TEquilateral")){
            // Flags the V help when the best stars for "TEquilateral" still lack the V star.
            if(!progressManager.bestResultForLevel(level.levelId).stars.contains(GMLevel.GMStarType.GM_STAR_TYPE_V)) {
                shouldShowVHelp = true;
            }
        }
    }
    /**
     * The help, variants and skip dialogs can't be cancelled, and each is shown under the tag
     * "dialog".
     */
    public void createVHelpDialog() {
        DialogFragment newFragment = VHelpDialog.newInstance();
        newFragment.setCancelable(false);
        newFragment.show(getFragmentManager(), "dialog");
    }

    public void createVariantsDialog() {
        DialogFragment newFragment = VariantsDialog.newInstance();
        newFragment.setCancelable(false);
        newFragment.show(getFragmentManager(), "dialog");
    }

    /**
     * Persists the flag with apply, which writes asynchronously, and updates the field at once.
     */
    public void setCenterVariantsAlreadyShown() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("circleCenterVariantsAlreadyShown", 1);
        editor.apply();
        circleCenterVariantsAlreadyShown = true;
    }
    public void showSkipDialog() {
        DialogFragment newFragment =  SkipDialog.newInstance();
        newFragment.setCancelable(false);
        newFragment.show(getFragmentManager(), "dialog");
    }

    public void onClickSkipLevel() {
        final String nextLevelId = levelManager.nextLevelId(level.levelId);
        // Both branches mark the level skipped. Depending on yourShallNoPass for the next level,
        // the player either goes to the packs gallery or is moved on by calling onNextButtonClick
        // again, with the click guard cleared first.
        if(progressManager.yourShallNoPass(nextLevelId)) {
            progressManager.skipLevel(level.levelId);
            popToPacksGallery();
        } else {
            progressManager.skipLevel(level.levelId);
            nextButtonClicked = false;
            onNextButtonClick(null);
        }
    }
    /**
     * Shows "3L  5E" for 3 line moves and 5 elementary moves. If either count is 0, its part is
     * null and the whole label is hidden.
     */
    private void updateMoveLabel() {

        String lMoves = lineMoves();
        String eMoves = elementaryMoves();
        TextView movesLabel = (TextView)findViewById(R.id.movesLabel);
        if (lMoves != null && eMoves != null) {
            if (movesLabel.getVisibility() == View.INVISIBLE) {
                movesLabel.setVisibility(View.VISIBLE);
            }
            movesLabel.setText(lMoves + eMoves);
        } else {
            movesLabel.setVisibility(View.INVISIBLE);
        }
    }
    private String lineMoves() {
        String str;
        if (gameView.lineMovesCount() == 0) {
            str = null;
        } else {
            str = String.valueOf(gameView.lineMovesCount()) + "L  ";
        }
        return str;
    }
    private String elementaryMoves() {
        String str;
        if (gameView.elementaryMovesCount() == 0) {
            str = null;
        }else {
            str = String.valueOf(gameView.elementaryMovesCount()) + "E";
        }
        return str;
    }


    // Explore Mode

    public void handleExploreMode(View v) {
        // Figure counting is stopped around the mode switch and restarted afterwards.
        hideMenu();
        statsManager.stopCountFigures();
        if(gameView.gameMode() == GMGameMode.GMPlayMode) {
            turnOnExploreMode();
        }else {
            turnOffExploreMode();
        }

        updateViewsDependsOnMode(v);
        statsManager.startCountFigures();
    }

    public void turnOnExploreMode() {

        // Clearing currentTool makes the next tool choice fall back to the default.
        gameView.setGameMode(GMGameMode.GMExploreMode);
        exploreModeOn = true;
        currentTool = null;

        // Shows the explore dialog on every entry until the preference has been set to 1.
        int exploreModeInt = sharedPreferences.getInt("exploreModeAlreadyShown", 0);
        exploreModeAlreadyShown = exploreModeInt == 1;

        if (!exploreModeAlreadyShown) {
            showAlertForFirstExploreMode();
        }
    }
    /**
     * Play mode is restored and the tool is reset, the same way turnOnExploreMode does.
     */
    public void turnOffExploreMode() {
        gameView.setGameMode(GMGameMode.GMPlayMode);
        exploreModeOn = false;
        currentTool = null;
    }

    public void updateViewsDependsOnMode(View button) {
        // The panel is rebuilt for the new mode, then the tool is chosen and the icon set to match
        // that mode.
        loadToolPanel();
        gameView.setToolType(currentToolType());
        ((ImageButton) button).setImageResource(
                gameView.gameMode() == GMGameMode.GMPlayMode ? R.drawable.level_explore0 : R.drawable.level_explore1);
    }
    public void showAlertForFirstExploreMode() {

        DialogFragment newFragment = ExploreDialog.newInstance();
        newFragment.setCancelable(false);
        newFragment.show(getFragmentManager(), "dialog");
    }
    public void setExploreModeAlreadyShown() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("exploreModeAlreadyShown", 1);
        editor.apply();
    }

    /**
     * Only hides the button; a non-tutorial level leaves its visibility as the layout sets it.
     */
    public void hideExploreModeBtn(boolean tutorial){
        if(tutorial){
            findViewById(R.id.exploreButton).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onProgressManagerUnlockToolWithType(String toolType) {

    }

    @Override
    public void onProgressManagerUnlockNewPack(String packId) {
        // Redirects the next navigation to PacksActivity, where the unlocked pack id is passed as
        // an extra.
        shouldMoveToPackGallery = true;
        unlockedPackId = packId;
    }

    @Override
    public void onProgressManagerCompletePack(String packId) {
        // Completing a pack redirects navigation the same way, passing the completed pack id.
        shouldMoveToPackGallery = true;
        completedPackId = packId;
    }

    @Override
    public void onProgressManagerDidRegisterResult(GMLevelResult result) {

    }

    @Override
    public void onProgressManagerDidCheckResult(GMLevelResult result) {

    }

    public void popToPacksGallery() {
        // needToPay is set to "yes" when yourShallNoPass holds for the level after this one. The
        // extras are passed as they stand, including nulls, and this activity finishes.
        String nextLevelId = levelManager.nextLevelId(level.levelId);
        if(progressManager.yourShallNoPass(nextLevelId)) {
            needToPay = "yes";
        }
        Intent intent = new Intent(this, PacksActivity.class);
        intent.putExtra("completedPackId", completedPackId);
        intent.putExtra("unlockedPackId", unlockedPackId);
        intent.putExtra("needToPay", needToPay);
        startActivity(intent);
        finish();
    }
}
