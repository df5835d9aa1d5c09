/*
 * Checks the level screen's hints: the menu opens the hint list, the first hint opens free and
 * starts a countdown, a further hint asks the user to buy, and once hints are bought each kind
 * opens its own details. Each case starts from TestApp.init's empty store, opens a level through
 * LevelScreenTest's helpers and drives the screen with TestApp.click and idle. The last case calls
 * HintManager directly, rewriting the stored timer start to skip the cooldown.
 */
package com.veldadex.euclidea.activities;

import static com.veldadex.euclidea.activities.LevelScreenTest.clickInDialog;
import static com.veldadex.euclidea.activities.LevelScreenTest.open;
import static com.veldadex.euclidea.activities.LevelScreenTest.shown;
import static com.veldadex.euclidea.activities.LevelScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.TimeZone;

import com.veldadex.euclidea.PaidPurchaseService;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.TestApp;
import com.veldadex.euclidea.dialogs.BillingMessageDialog;
import com.veldadex.euclidea.dialogs.BuyHintsDialog;
import com.veldadex.euclidea.managers.HintManager;
import com.veldadex.euclidea.managers.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelHintsTest {
    @Before
    public void setUp() {
        // Runs before each case so the free hint and the timer start fresh, with the app's
        // singletons cleared.
        TestApp.init();
    }

    private static RecyclerView openHints(LevelActivity activity) {
        // The hint button sits behind the menu, so both clicks are needed, each with
        // TestApp.click's spacing.
        TestApp.click(activity.findViewById(R.id.menuButton));
        TestApp.click(activity.findViewById(R.id.hint_image_button));
        return activity.findViewById(R.id.hintRecyclerView);
    }

    private static void openHint(LevelActivity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.hintRecyclerView);
        // Scrolling and a short idle lay out the row, since findViewHolderForAdapterPosition
        // returns null for rows not laid out.
        list.scrollToPosition(row);
        TestApp.idle(100);
        TestApp.click(list.findViewHolderForAdapterPosition(row).itemView);
    }

    @Test
    public void freeHintOpensThenTheCooldownRunsThenBuyingEndsInTheBillingMessage() {
        // The countdown doesn't depend on the clock's zone, here one half an hour off whole hours.
        TimeZone zone = TimeZone.getDefault();
        // Set before the level opens so the timer is formatted under it; the old zone is put back
        // once the timer text is read.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        LevelActivity activity = open("Angle60");
        RecyclerView hints = openHints(activity);
        // One row per hint HintManager lists for the level.
        assertEquals(HintManager.getManager().hintsForLevelId("Angle60").size(), hints.getAdapter().getItemCount());

        openHint(activity, 0);
        assertTrue(HintManager.getManager().isHintUnlocked("Fact_Angle60", "Angle60"));
        assertEquals("Fact", text(activity, R.id.hintDetailsLabel));
        assertEquals("Each angle of an equilateral triangle is 60°.", text(activity, R.id.hint_details_text));
        assertEquals("Wikipedia", text(activity, R.id.hint_details_link));
        TestApp.click(activity.findViewById(R.id.hint_details_link));
        // The link only asks for an outside view intent, which nextStarted reads without any
        // activity starting.
        assertEquals(Intent.ACTION_VIEW, TestApp.nextStarted().getAction());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.hintTimerTextView).getVisibility());
        String timer = text(activity, R.id.hintTimerTextView);
        TimeZone.setDefault(zone);
        // Right after the free hint the countdown shows four minutes and some seconds.
        assertTrue(timer, timer.startsWith("00:04:"));
        TestApp.idle(2000);
        // Two seconds of clock must change the shown text, which proves the timer ticks.
        assertNotEquals(timer, text(activity, R.id.hintTimerTextView));

        TestApp.click(activity.findViewById(R.id.backHintDetailsBtn));
        openHint(activity, 1);
        // During the cooldown the second hint stays locked and the buy dialog opens instead.
        assertFalse(HintManager.getManager().isHintUnlocked("LSeq_1_Angle60", "Angle60"));
        assertTrue(shown(activity, BuyHintsDialog.class));
        clickInDialog(R.id.buyHintsNow);
        // The billing client tries to connect a few times before it gives up.
        for (int i = 0; i < 40 && !shown(activity, BillingMessageDialog.class); i++) TestApp.idle(500);
        assertTrue(shown(activity, BillingMessageDialog.class));
    }

    @Test
    public void boughtHintsAreUnlimitedAndEachKindShowsItsDetails() {
        // Installed before the level opens so that buying succeeds at once.
        PaidPurchaseService.install();
        LevelActivity activity = open("Midpoint");
        openHints(activity);
        TestApp.click(activity.findViewById(R.id.keysPurchaseBtn));
        clickInDialog(R.id.buyHintsNow);
        assertTrue(HintManager.getManager().areHintsUnlimited());
        // Unlimited hints hide both the buy button and the timer, keeping their space, since
        // INVISIBLE is not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.keysPurchaseBtn).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.hintTimerTextView).getVisibility());

        String[] labels = {"Method", "Draft", "Moves", "V star"};
        for (int row = 0; row < labels.length; row++) {
            openHint(activity, row);
            // No row asks the user to buy once hints are unlimited.
            assertFalse(shown(activity, BuyHintsDialog.class));
            assertEquals(labels[row], text(activity, R.id.hintDetailsLabel));
            TestApp.click(activity.findViewById(R.id.backHintDetailsBtn));
        }
        openHint(activity, 2);
        // The tool sequence "+." shows arrow, tool, arrow, tool.
        assertEquals(4, ((GridView) activity.findViewById(R.id.tool_seq_grid_view)).getAdapter().getCount());
        TestApp.click(activity.findViewById(R.id.backHintDetailsBtn));
        openHint(activity, 3);
        assertEquals("Number of different solutions: 1", text(activity, R.id.hint_details_text));
    }

    @Test
    public void oneFreeHintThenACooldownOfHintDelay() {
        HintManager hints = HintManager.getManager();
        // A fresh store allows one hint at once.
        assertTrue(hints.shouldUnlockHint());
        hints.openHintIdForLevelId("Fact_Angle60", "Angle60");
        assertTrue(hints.isHintUnlocked("Fact_Angle60", "Angle60"));
        assertFalse(hints.shouldUnlockHint());

        // Opening it again spends nothing and restarts no cooldown.
        String start = UserManager.getManager().getCurrentUserData().getUserDefaultsString(HintManager.HINT_MANAGER_LAST_TIMER_START_KEY, "0");
        hints.openHintIdForLevelId("Fact_Angle60", "Angle60");
        assertEquals(start, UserManager.getManager().getCurrentUserData().getUserDefaultsString(HintManager.HINT_MANAGER_LAST_TIMER_START_KEY, "0"));

        // Once hint_delay has passed since the cooldown began, the next hint may open.
        long begun = System.currentTimeMillis() - hints.hintDelay - 1;
        // Backdating the stored start by hintDelay plus 1 ms puts the cooldown just past its end
        // without running the clock.
        UserManager.getManager().getCurrentUserData().setDefaults(HintManager.HINT_MANAGER_LAST_TIMER_START_KEY, String.valueOf(begun));
        assertTrue(hints.shouldUnlockHint());
        hints.openHintIdForLevelId("LSeq_1_Angle60", "Angle60");
        // Opening a new hint uses up the allowance and starts the cooldown again.
        assertFalse(hints.shouldUnlockHint());
    }
}
