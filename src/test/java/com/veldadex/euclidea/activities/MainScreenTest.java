/*
 * Robolectric tests of the main screen and the flows reached from it. They cover the quote, the
 * play button, the settings sub-panels and statistics, ads and back handling. They also cover
 * reopening a level after process death through ResumeAfterInit, and server-requested progress
 * resets through ResetProgressDialogActivity. Each test calls TestApp.init, prepares data directly
 * through the managers, starts activities with TestApp.start, clicks views and takes started
 * intents one by one from TestApp.nextStarted. State set through a manager before main() is
 * started is what the screen reads when it builds its views.
 */
package com.veldadex.euclidea.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldadex.coregeom.GMToolManager;
import com.veldadex.euclidea.EuclideaApplication;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.TestApp;
import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.managers.SavedSolutionManager;
import com.veldadex.euclidea.managers.StatsManager;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.managers.datasync.ResetProgressUtils;
import com.veldadex.euclidea.models.LevelResult;
import com.veldadex.euclidea.models.SavedSolution;
import com.veldadex.euclidea.utils.LocaleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/** The main screen's jobs, through MainActivity and its panels as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * This is the quote expected before any level is solved, and one of the pairs expected among
     * the quotes shown after a solve.
     */
    private static final String EUCLID = "There is no royal road to geometry.";

    /**
     * Registers a result straight through ProgressManager without the level screen. The stars
     * string holds one letter per earned star, so "BLEV" counts four stars and "BL" two. Move
     * counts are fixed at 3 and are not checked here.
     */
    private static void solve(String levelId, String stars) {
        LevelResult result = new LevelResult();
        result.setLevelId(levelId);
        result.setDate(new Date());
        result.setStars(stars);
        result.setLineMoves(3);
        result.setElementaryMoves(3);
        result.setFoundVariantsCount(1);
        ProgressManager.getManager().registerResultForLevel(result, levelId);
    }

    /**
     * Starts MainActivity with no intent, as the launcher would.
     */
    private static MainActivity main() {
        return TestApp.start(MainActivity.class, null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity main, int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    /**
     * Only VISIBLE counts as shown, so INVISIBLE and GONE both read as hidden.
     */
    private static boolean shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Clicks a view in the most recent dialog. If no dialog was shown, getLatestDialog is null and
     * this throws.
     */
    private static void clickDialogButton(int id) {
        TestApp.click(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /**
     * Links may arrive wrapped in a chooser intent, so the wrapped intent is taken out before its
     * data URI is compared.
     */
    private static void assertOpens(String uri) {
        Intent intent = TestApp.nextStarted();
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, intent.getDataString());
    }

    @Test
    public void quoteOfSolvedLevelChangesOnTap() {
        TestApp.init();
        MainActivity before = main();
        assertEquals(EUCLID, text(before, R.id.quoteText));
        // Before any solve the quote is fixed and tapping it does nothing.
        assertFalse(before.findViewById(R.id.quoteContainer).hasOnClickListeners());

        solve("Angle60", "BLE");
        MainActivity main = main();
        Set<String> seen = new HashSet<>();
        // At most 30 taps, stopping once two different quote and author pairs have been seen.
        // Repeats are tolerated because only the presence of both expected pairs is checked.
        for (int i = 0; i < 30 && seen.size() < 2; i++) {
            TestApp.click(main.findViewById(R.id.quoteContainer));
            seen.add(text(main, R.id.quoteText) + " / " + text(main, R.id.quoteAuthor));
        }
        assertTrue(seen.contains(EUCLID + " / Euclid"));
        assertTrue(seen.contains("A straight line asks for two points and nothing more. / Geometers' saying"));
    }

    @Test
    public void playOpensPacks() {
        TestApp.init();
        MainActivity main = main();
        // Play starts the packs gallery and finishes the main screen.
        TestApp.click(main.findViewById(R.id.playBtn));
        assertEquals(PacksActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsPanelOpensWithVersionAndCloses() {
        TestApp.init();
        MainActivity main = main();
        TestApp.click(main.findViewById(R.id.settingsBtn));
        assertTrue(shown(main, R.id.settingsFragment));
        assertEquals("Version 4.64", text(main, R.id.versionCode));
        // Clicking the overlay around the panel closes settings.
        TestApp.click(main.findViewById(R.id.settings_overlay));
        assertFalse(shown(main, R.id.settingsFragment));
    }

    @Test
    public void rulesPanelListsToolsWithCosts() {
        TestApp.init();
        MainActivity main = main();
        TestApp.click(main.findViewById(R.id.settingsBtn));
        TestApp.click(main.findViewById(R.id.helpBtn));
        assertTrue(shown(main, R.id.rulesFragment));
        ViewGroup tools = main.findViewById(R.id.toolBox);
        // The rules panel adds one row per tool type, so the child count follows
        // GMToolManager.allToolTypes.
        assertEquals(GMToolManager.allToolTypes().size(), tools.getChildCount());
        View compass = null;
        for (int i = 0; i < tools.getChildCount(); i++) {
            // The compass row is found by its shown name. If no row matches, compass stays null
            // and the next check throws.
            if (text(tools.getChildAt(i), R.id.toolName).equals("Compass")) compass = tools.getChildAt(i);
        }
        assertEquals("1L", text(compass, R.id.costL));
        assertEquals("5E", text(compass, R.id.costE));
        assertEquals(R.drawable.tool_compass_tool_inactive, PacksScreenTest.image(compass, R.id.toolImage));
    }

    @Test
    public void resetPanelResetsTheCheckedPartsAfterConfirmation() {
        TestApp.init();
        solve("Angle60", "BLE");
        // Stores the three kinds of data the reset panel can clear: a result, a saved solution and
        // 120000 ms of play time. getTimeInGame shows that time as "2m".
        SavedSolution saved = new SavedSolution();
        saved.setLevelId("Angle60");
        saved.setEncodedSolution("name=Angle of 60°");
        saved.setDate(new Date());
        SavedSolutionManager.getManager().saveSolution(saved);
        DatabaseManager.updateWithinTransaction(() ->
                UserManager.getManager().getCurrentUserData().realmGet$statistics().realmSet$timeInGame(120000));
        MainActivity main = main();
        TestApp.click(main.findViewById(R.id.settingsBtn));
        TestApp.click(main.findViewById(R.id.resetProgressBtn));
        // After the first progressBtn click the drop button is not clickable. The second click
        // turns progress back on, and solutions and statistics are then added, so all three parts
        // are cleared below.
        TestApp.click(main.findViewById(R.id.progressBtn));
        assertFalse(main.findViewById(R.id.dropProgress).isClickable());
        TestApp.click(main.findViewById(R.id.progressBtn));
        TestApp.click(main.findViewById(R.id.solutionsBtn));
        TestApp.click(main.findViewById(R.id.statisticsBtn));

        TestApp.click(main.findViewById(R.id.dropProgress));
        // The first dialog button cancels, so the result and the play time are kept.
        clickDialogButton(R.id.tDialogButtonOne);
        assertNotNull(ProgressManager.getManager().bestResultForLevel("Angle60"));
        assertEquals("2m", StatsManager.getManager().getTimeInGame(main));

        TestApp.click(main.findViewById(R.id.dropProgress));
        // The second button confirms: the result, the saved solutions and the play time are
        // cleared, shown as "0m", and the settings panel closes.
        clickDialogButton(R.id.tDialogButtonTwo);
        assertNull(ProgressManager.getManager().bestResultForLevel("Angle60"));
        assertEquals(0, SavedSolutionManager.getManager().fetchAllSavedSolutions("Angle60").size());
        assertEquals("0m", StatsManager.getManager().getTimeInGame(main));
        assertFalse(shown(main, R.id.settingsFragment));
    }

    @Test
    public void aboutPanelLinks() {
        TestApp.init();
        MainActivity main = main();
        TestApp.click(main.findViewById(R.id.settingsBtn));
        TestApp.click(main.findViewById(R.id.aboutBtn));
        assertTrue(shown(main, R.id.aboutFragment));
        // The support mail button starts a mailto intent with the @ percent-encoded and a subject
        // naming the app.
        TestApp.click(main.findViewById(R.id.supportMail));
        assertTrue(TestApp.nextStarted().getDataString().startsWith("mailto:support%40support.example?subject=Euclidea"));
        // The support link is a span inside the text rather than its own view, so its first
        // URLSpan is clicked directly.
        TextView support = main.findViewById(R.id.aboutFragment).findViewById(R.id.supportLink);
        ((Spanned) support.getText()).getSpans(0, support.length(), URLSpan.class)[0].onClick(support);
        assertOpens("https://www.app-site.example/support");
        // Each store button opens a market URI for another app, and assertOpens unwraps a chooser
        // if one is used.
        TestApp.click(main.findViewById(R.id.get_pythagorea));
        assertOpens("market://details?id=com.veldadex.pythagorea");
        TestApp.click(main.findViewById(R.id.get_trigeom_image));
        assertOpens("market://details?id=com.veldadex.pythagorea60");
        TestApp.click(main.findViewById(R.id.get_xsection));
        assertOpens("market://details?id=com.veldadex.xsection");
    }

    @Test
    public void socialRateAndFeedbackButtonsFireTheirIntents() {
        TestApp.init();
        MainActivity main = main();
        TestApp.click(main.findViewById(R.id.settingsBtn));
        // Each social button opens its web page, rate opens this app's store page, and feedback
        // starts an ACTION_SENDTO mailto intent.
        TestApp.click(main.findViewById(R.id.fbBtn));
        assertOpens("https://www.facebook.com/");
        TestApp.click(main.findViewById(R.id.igBtn));
        assertOpens("https://www.instagram.com/");
        TestApp.click(main.findViewById(R.id.rateItBtn));
        assertOpens("market://details?id=com.veldadex.euclidea");
        TestApp.click(main.findViewById(R.id.feedbackBtn));
        Intent mail = TestApp.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));
    }

    @Test
    public void chosenLanguageIsStoredAndTheAppShowsItsTexts() throws Exception {
        TestApp.init();
        MainActivity main = main();
        TestApp.click(main.findViewById(R.id.settingsBtn));
        TestApp.click(main.findViewById(R.id.langBtn));
        assertTrue(shown(main, R.id.languageFragment));
        ListView list = main.findViewById(R.id.languageList);
        View german = null;
        // Each language row shows the English name in hintText and the native name in langText,
        // and German is found by its English name.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.hintText).equals("German")) german = list.getChildAt(i);
        }
        assertEquals("Deutsch", text(german, R.id.langText));
        TestApp.click(german);
        // Applying the language stores "de", finishes the screen and starts a new MainActivity,
        // which shows German texts once it is started from that intent.
        TestApp.click(main.findViewById(R.id.applyLanguage));

        assertEquals("de", LocaleUtils.getLanguage(main));
        assertTrue(main.isFinishing());
        Intent restart = TestApp.nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity restarted = TestApp.start(MainActivity.class, restart);
        assertEquals("Spielen", text(restarted, R.id.playBtn));

        // The stored language also reaches the level screen: the task text is German and the
        // glossary WebView loads the German asset page. The test then reads that page from the
        // assets to confirm it exists.
        LevelActivity level = LevelScreenTest.open("T1_Line");
        assertEquals("Zeichne die Gerade durch die beiden Punkte.",
                text(level.getWindow().getDecorView(), R.id.taskDescription));
        TestApp.click(level.findViewById(R.id.helpTap));
        TestApp.click(level.findViewById(R.id.glossaryBtn));
        String url = shadowOf((WebView) level.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/glossary/html/de/index.html", url);
        try (java.io.InputStream page = level.getAssets().open("glossary/html/de/index.html")) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<h1>Glossar</h1>"));
        }
    }

    @Test
    public void statisticsPanelCountsProgress() {
        TestApp.init();
        // Worked example: "BLEV" plus "BL" makes 2 levels and 4 + 2 = 6 stars, with two L stars,
        // one E and one V. The totals of 22 levels, 71 stars and 5 V stars cover all levels of the
        // app.
        solve("Angle60", "BLEV");
        solve("PerpBisector", "BL");
        MainActivity main = main();
        TestApp.click(main.findViewById(R.id.statisticBtn));
        assertTrue(shown(main, R.id.statisticFragment));
        assertEquals("2", text(main, R.id.levelsCountCurrent));
        assertEquals("/ 22", text(main, R.id.levelsCountAll));
        assertEquals("6", text(main, R.id.starsCountCurrent));
        assertEquals("/ 71", text(main, R.id.starsCountAll));
        assertEquals("2", text(main, R.id.lStarCountCurrent));
        assertEquals("1", text(main, R.id.eStarCountCurrent));
        assertEquals("1", text(main, R.id.vStarCountCurrent));
        assertEquals("/ 5", text(main, R.id.vStarCountAll));
    }

    @Test
    public void adsPanelOpensItsMarketLink() {
        TestApp.init();
        MainActivity main = main();
        // The ads button opens its panel, the store button inside it opens a market link, and the
        // close button hides the panel.
        TestApp.click(main.findViewById(R.id.ads_new_btn));
        assertTrue(shown(main, R.id.adsFragment));
        TestApp.click(main.findViewById(R.id.gp_button));
        assertOpens("market://details?id=com.veldadex.pythagorea60");
        TestApp.click(main.findViewById(R.id.ads_close));
        assertFalse(shown(main, R.id.adsFragment));
    }

    @Test
    public void backClosesTheOpenPanelElseConfirmsExit() {
        TestApp.init();
        MainActivity main = main();
        TestApp.click(main.findViewById(R.id.settingsBtn));
        // Back closes whichever panel is open. The 500 ms idle after each press lets the closing
        // finish before visibility is checked.
        main.onBackPressed();
        TestApp.idle(500);
        assertFalse(shown(main, R.id.settingsFragment));
        TestApp.click(main.findViewById(R.id.statisticBtn));
        main.onBackPressed();
        TestApp.idle(500);
        assertFalse(shown(main, R.id.statisticFragment));

        // With no panel open, back shows the exit confirmation, and only its second button
        // finishes the activity.
        main.onBackPressed();
        TestApp.idle(500);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.exit), text(exit.getWindow().getDecorView(), R.id.tDialogText));
        assertFalse(main.isFinishing());
        clickDialogButton(R.id.tDialogButtonTwo);
        assertTrue(main.isFinishing());
    }

    @Test
    public void levelOfAKilledProcessOpensAgainAfterTheStart() {
        // A new process: no managers, an empty store, the application not initialised
        Realm.deleteRealm(new RealmConfiguration.Builder().build());
        TestApp.clearManagers();
        EuclideaApplication app = (EuclideaApplication) RuntimeEnvironment.getApplication();
        // A restored LevelActivity in an uninitialised app finishes at once and starts
        // MainActivity instead.
        Bundle saved = new Bundle();
        saved.putString("currentLevelId", "T2_Circle");
        LevelActivity killed = Robolectric.buildActivity(LevelActivity.class,
                new Intent(app, LevelActivity.class).putExtra(LevelActivity.LEVEL_ID, "T2_Circle")).create(saved).get();
        assertTrue(killed.isFinishing());
        Intent start = TestApp.nextStarted();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        // This drops only the in-memory copy of the pending level, so the resume that follows must
        // come from the stored copy, as it would after a real restart.
        ResumeAfterInit.forgetInMemoryForTest();

        // The main screen runs initialisation and is then polled for up to 20 seconds of looper
        // time until it starts the pending level.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        Intent first = null;
        for (int i = 0; i < 400 && first == null; i++) {
            TestApp.idle(50);
            first = TestApp.nextStarted();
        }
        assertTrue(app.isInitialized());
        // startActivities: the pack's level list with the level on top
        Intent second = TestApp.nextStarted();
        // The two intents come from one startActivities call, and the test does not rely on their
        // order, so the level intent is picked by class name.
        Intent level = first.getComponent().getClassName().equals(LevelActivity.class.getName()) ? first : second;
        Intent levels = level == first ? second : first;
        assertEquals(LevelsActivity.class.getName(), levels.getComponent().getClassName());
        assertEquals("Alpha", levels.getStringExtra("packId"));
        assertEquals("T2_Circle", level.getStringExtra(LevelActivity.LEVEL_ID));
        assertTrue(main.isFinishing());

        // Starting the level acknowledges the pending entry, after which peek finds nothing.
        TestApp.start(LevelActivity.class, level);
        assertNull(ResumeAfterInit.peek(app));
    }

    @Test
    public void serverRequestedResetAsksFirst() {
        TestApp.init();
        solve("Angle60", "BLE");
        String user = UserManager.getManager().getCurrentUserId();

        // A reset request for the current user is shown through ResetProgressDialogActivity after
        // the looper idles. The first button declines: the activity finishes and the result is
        // kept.
        ResetProgressUtils.showResetProgressDialog(1000L, user);
        TestApp.idle(0);
        ResetProgressDialogActivity ignored = TestApp.start(ResetProgressDialogActivity.class, TestApp.nextStarted());
        assertEquals(ignored.getString(R.string.authResetProgressConfirmMessage),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tDialogText));
        clickDialogButton(R.id.tDialogButtonOne);
        assertTrue(ignored.isFinishing());
        assertNotNull(ProgressManager.getManager().bestResultForLevel("Angle60"));

        // A second request with a later stamp is confirmed with the second button. This clears the
        // result, finishes the dialog activity and starts MainActivity.
        ResetProgressUtils.showResetProgressDialog(2000L, user);
        TestApp.idle(0);
        ResetProgressDialogActivity confirmed = TestApp.start(ResetProgressDialogActivity.class, TestApp.nextStarted());
        clickDialogButton(R.id.tDialogButtonTwo);
        assertTrue(confirmed.isFinishing());
        assertNull(ProgressManager.getManager().bestResultForLevel("Angle60"));
        assertEquals(MainActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
    }

    @Test
    public void pendingLevelWaitsForItsTokenAndAnUnknownOneIsDropped() {
        EuclideaApplication app = TestApp.init();
        Bundle state = new Bundle();
        state.putString("currentLevelId", "T2_Circle");
        // set stores the level state together with a token, and acknowledge clears the entry only
        // when given that same token.
        ResumeAfterInit.set(app, state);
        String token = ResumeAfterInit.peek(app).token;
        // A wrong token returns false and keeps the entry, which can still be read after the
        // in-memory copy is dropped.
        assertFalse(ResumeAfterInit.acknowledge(app, "another token"));
        ResumeAfterInit.forgetInMemoryForTest();
        assertEquals("T2_Circle", ResumeAfterInit.peek(app).state.getString("currentLevelId"));
        assertTrue(ResumeAfterInit.acknowledge(app, token));
        assertNull(ResumeAfterInit.peek(app));

        // A pending level id that does not exist makes the main screen start nothing and stay
        // open, and the entry is dropped.
        state.putString("currentLevelId", "NoSuchLevel");
        ResumeAfterInit.set(app, state);
        MainActivity main = main();
        assertNull(TestApp.nextStarted());
        assertFalse(main.isFinishing());
        assertNull(ResumeAfterInit.peek(app));
    }

    @Test
    public void resetRequestOfAnotherUserOpensNothing() {
        TestApp.init();
        // A request naming another user starts no activity.
        ResetProgressUtils.showResetProgressDialog(1000L, "another user");
        TestApp.idle(0);
        assertNull(TestApp.nextStarted());
        // Even an intent built for another user makes ResetProgressDialogActivity finish at once
        // without showing a dialog.
        Intent request = new ResetProgressUtils.ResetRequest("another user", 1000L)
                .putInto(new Intent(RuntimeEnvironment.getApplication(), ResetProgressDialogActivity.class));
        assertTrue(TestApp.start(ResetProgressDialogActivity.class, request).isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
