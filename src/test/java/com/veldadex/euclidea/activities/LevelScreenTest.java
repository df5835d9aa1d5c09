package com.veldadex.euclidea.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.TestApp;
import com.veldadex.euclidea.dialogs.LoadFailureDialog;
import com.veldadex.euclidea.loading.LoadFailure;
import com.veldadex.euclidea.loading.UnreadableSaveStore;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.models.Level;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LevelScreenTest {
    @Before
    public void setUp() {
        TestApp.init();
    }

    static LevelActivity open(String levelId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelActivity.class);
        return TestApp.start(LevelActivity.class, intent.putExtra(LevelActivity.LEVEL_ID, levelId));
    }

    /** A finger's tap on the board, as GameView's touch listener receives it. */
    static void tap(LevelActivity activity) {
        View board = activity.findViewById(R.id.geomRender);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            board.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, 100, 0));
        }
        TestApp.idle(0);
    }

    static String text(LevelActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsTheLevelTaskIntoTheEngine() {
        LevelActivity activity = open("T1_Line");
        assertEquals(LevelManager.getManager().levelWithId("T1_Line").task,
                activity.getGameView().encodeTaskWithUndoList(1));
        assertEquals("Line", text(activity, R.id.taskTitle));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unreadableTaskClosesTheLevel() {
        Level level = LevelManager.getManager().levelWithId("T2_Circle");
        String task = level.task;
        level.task = "not a task";
        try {
            LevelActivity activity = open("T2_Circle");
            assertTrue(activity.isFinishing());
            assertEquals(LoadFailure.Source.LEVEL, activity.getLastLoadFailure().source);
            assertEquals(activity.getString(R.string.level_open_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            level.task = task;
        }
    }

    @Test
    public void unreadableSavedGameIsKeptAndTheLevelStartsAfresh() throws Exception {
        android.os.Bundle state = new android.os.Bundle();
        state.putString("currentLevelId", "T1_Line");
        state.putString("currentGMT", "garbled construction");
        state.putInt("AppProcessID", android.os.Process.myPid() + 1); // saved by another process
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelActivity.class)
                .putExtra(LevelActivity.LEVEL_ID, "T1_Line").putExtra("switchModeBundle", state);
        LevelActivity activity = TestApp.start(LevelActivity.class, intent);

        assertFalse(activity.isFinishing());
        assertEquals(LevelManager.getManager().levelWithId("T1_Line").task,
                activity.getGameView().encodeTaskWithUndoList(1));
        UnreadableSaveStore store = UnreadableSaveStore.inFilesDir(activity.getFilesDir());
        assertEquals(1, store.files().size());
        assertEquals("garbled construction", new String(java.nio.file.Files.readAllBytes(store.files().get(0).toPath())));
        assertNotNull(activity.getFragmentManager().findFragmentByTag(LoadFailureDialog.class.getName()));
    }
}
