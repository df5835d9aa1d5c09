/*
 * Drives the two cheat-code fields of the app through its real screens, then calls
 * CheatCodeDispatcher directly. The first test puts a SHA-256 provider at the front of the
 * security list so that every text the dispatcher digests is written down. It then long-presses
 * each field open, enters a word that is no code, and checks that exactly those two words were
 * digested and that no unlock, skip, night mode, server change or toast followed. The second test
 * hands texts of several shapes to each public dispatcher method, with an Actions proxy that fails
 * the test if any method is called.
 */
package com.veldadex.euclidea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.veldadex.euclidea.activities.MainActivity;
import com.veldadex.euclidea.constants.ServerConstants;
import com.veldadex.euclidea.managers.HintManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.managers.ResourceManager;
import com.veldadex.euclidea.utils.CheatCodeDispatcher;
import com.veldadex.euclidea.utils.ThemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.MessageDigestSpi;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

/**
 * Cheat codes are compared by SHA-256 digest and nobody knows the words: these tests only show
 * that both fields hand the text to CheatCodeDispatcher and that a wrong code changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CheatCodeTest {
    /** A security provider whose SHA-256 writes down each text it digests, then digests it as the JDK does. */
    public static final class Recorder extends Provider {
        /**
         * Static because the JCA creates Digest from its class name by reflection, so an instance
         * cannot be given a list; every Digest appends here in the order its digests finish.
         */
        static final List<String> digested = new ArrayList<>();

        /**
         * The name is the one the test passes to Security.removeProvider, so the two must stay
         * equal or the recorder stays installed for later tests.
         */
        Recorder() {
            super("DigestRecorder", "1", "writes down what SHA-256 digests");
            // Once inserted at position 1, this mapping is what a plain
            // MessageDigest.getInstance("SHA-256") resolves to, which is how the dispatcher's
            // sha256Hex reaches it.
            put("MessageDigest.SHA-256", Digest.class.getName());
        }

        public static final class Digest extends MessageDigestSpi {
            /**
             * Collects the bytes of every update call until the digest is taken or reset.
             */
            private final ByteArrayOutputStream input = new ByteArrayOutputStream();

            @Override
            protected void engineUpdate(byte b) {
                input.write(b);
            }

            @Override
            protected void engineUpdate(byte[] b, int offset, int length) {
                input.write(b, offset, length);
            }

            @Override
            protected void engineReset() {
                input.reset();
            }

            @Override
            protected byte[] engineDigest() {
                // The dispatcher digests each word as UTF-8, so decoding the buffer the same way
                // gives back the exact word.
                digested.add(input.toString(StandardCharsets.UTF_8));
                try {
                    // The SUN provider is named outright; asking for "SHA-256" alone would resolve
                    // to this recorder again and recurse without end.
                    return MessageDigest.getInstance("SHA-256", "SUN").digest(input.toByteArray());
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                } finally {
                    // Clears the buffer even when the lookup throws, as the engine contract
                    // expects engineDigest to leave the digest reset for reuse.
                    input.reset();
                }
            }
        }
    }

    /** A finger held on the view for millis. */
    private static void press(View view, long millis) {
        // Down and up share t as their down time; the up event is stamped with the clock after
        // idling, so the gesture spans the held time.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // With the idle placed between the two events, the press lasts millis rather than being a
        // tap.
        TestApp.idle(millis);
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Types the text into the field and presses the keyboard's Enter. */
    private static void enter(EditText field, String text) {
        // The field must already show; this proves the long press opened it.
        assertEquals(View.VISIBLE, field.getVisibility());
        field.setText(text);
        // Both edges of Enter are sent, matching a real key press, so a listener on either one
        // sees it.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        TestApp.idle(500);
        // A hidden field after Enter shows the text was taken and handled, even though it is no
        // code.
        assertEquals(View.INVISIBLE, field.getVisibility());
    }

    @Test
    public void bothFieldsHandTheTextToTheDispatcherAndAWrongCodeChangesNothing() {
        TestApp.init();
        // Captured before anything runs so that the end of the test can check the server host
        // never moved.
        String host = ServerConstants.HOST_ADDRESS;
        // Cleared before the provider goes in so that only this test's digests are counted.
        Recorder.digested.clear();
        Security.insertProviderAt(new Recorder(), 1);
        try {
            MainActivity main = TestApp.start(MainActivity.class, null);
            // A 5.2-second press on this view is what opens the main-screen unlock field.
            press(main.findViewById(R.id.quoteLeft), 5200);
            enter(main.findViewById(R.id.unlock_field), "qx7");
            TestApp.click(main.findViewById(R.id.settingsBtn));
            press(main.findViewById(R.id.unlockBtn), 5200);
            // dispatchSettingsCommand digests only the first word; a one-word text that matches
            // nothing digests exactly once.
            enter(main.findViewById(R.id.unlockText), "zv9");
        } finally {
            // Removed in finally so a failed step cannot leave the recorder in place for later
            // tests.
            Security.removeProvider("DigestRecorder");
        }

        // Exactly two digests, in order: each field handed its whole text to the dispatcher once,
        // and nothing else was digested in between.
        assertEquals(List.of("qx7", "zv9"), Recorder.digested);
        assertFalse(ProgressManager.getManager().arePacksUnlocked());
        assertFalse(ProgressManager.getManager().hasSkippedLevels());
        assertFalse(HintManager.getManager().areHintsUnlimited());
        assertFalse(ThemeUtils.isNightModePurchased(ResourceManager.getManager().getSharedPreferences()));
        assertEquals(host, ServerConstants.HOST_ADDRESS);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void wrongTextOfAnyShapeCallsNoAction() {
        // Any call on this Actions proxy fails the test and names the method called.
        CheatCodeDispatcher.Actions none = (CheatCodeDispatcher.Actions) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CheatCodeDispatcher.Actions.class}, (proxy, method, args) -> {
                    fail("called " + method.getName());
                    return null;
                });
        // Empty, blank, one word, two words, and a word followed by three numbers, the shape the
        // fast-hint time is read from.
        for (String text : new String[] {"", "   ", "qx7", "qx7 zv9", "qx7 1 2 3"}) {
            // Blank and empty texts split to no words and return at once; the rest match no code
            // and must call nothing.
            CheatCodeDispatcher.dispatchSettingsCommand(text, none, "production", "test");
            assertNull(CheatCodeDispatcher.serverHost(text, "production", "test"));
            assertFalse(CheatCodeDispatcher.isMainScreenUnlock(text));
        }
    }
}
