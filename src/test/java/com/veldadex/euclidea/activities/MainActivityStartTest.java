package com.veldadex.euclidea.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.veldadex.euclidea.EuclideaApplication;
import com.veldadex.euclidea.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    @Test
    public void bootsThroughInitLoaderToMainScreen() throws Exception {
        EuclideaApplication app = (EuclideaApplication) RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.loadingSpinnerView));
        controller.start().postCreate(null).resume().visible();

        for (int i = 0; i < 200 && activity.findViewById(R.id.playBtn) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(app.isInitialized());
        View play = activity.findViewById(R.id.playBtn);
        assertNotNull(play);
        assertEquals(View.VISIBLE, play.getVisibility());
    }
}
