/*
 * Drives the app inside Robolectric as a scripted user would. run starts the game server, launches
 * the launcher activity, then reads the step lines and hands each one to step. step finds views
 * with find or described, acts on them and then calls settle. settle runs the looper and clock
 * and, through launchAndFinish, keeps stack in line with the activities the app starts or
 * finishes, passing results back through forResult. After each step, print lists the top activity
 * and each shown view that has an id name or text, taken from roots: the top activity's window
 * plus any shown dialogs.
 */
package com.veldadex.euclidea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.veldadex.stubs.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The start: Robolectric is the host. Starts the game's-server stand-in, points hostAddressKey at
 * it, boots the manifest's Application and launcher activity, then runs the user steps of the file
 * named by -Dsteps (click, longclick, type, back, wait, shot; README) and prints after each step
 * the top activity and every shown view. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Controllers of the live activities in start order; the last is the top one that roots, find
     * and step act on. Only launchAndFinish adds or removes entries, mirroring the starts and
     * finishes the app requests.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The request of each activity started for a result, handed back to its caller when it ends. */
    private final Map<Activity, Intent> forResult = new HashMap<>();
    /**
     * Set at the start of run; find, print, name and launchAndFinish read it, so none of them may
     * run earlier.
     */
    private Application app;

    /**
     * Without the steps property only the start state is printed. Blank lines and lines starting
     * with # are skipped, and each other line is printed after it runs, so the output pairs each
     * step with the screen it left.
     */
    @Test
    public void run() throws Exception {
        // Started first so the address preference is written before the application reads it; the
        // finally stops the server even when a step throws.
        GameServer server = TestApp.startServer();
        try {
            app = RuntimeEnvironment.getApplication();
            Robolectric.setupContentProvider(FacebookInitProvider.class);
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // The first activity answering MAIN/LAUNCHER in this package; get(0) throws if the
            // manifest declares none.
            ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
            // NEW_TASK is needed because the start comes from the application context. The start
            // is only recorded here; the settle below turns it into a live activity through
            // launchAndFinish.
            app.startActivity(main.setClassName(app, launcher.activityInfo.name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            settle(500);
            print("start");
            String steps = System.getProperty("steps");
            for (String line : steps == null ? new ArrayList<String>() : Files.readAllLines(Paths.get(steps))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                step(line);
                print(line);
            }
        } finally {
            server.stop();
        }
    }

    private void step(String line) throws Exception {
        // Splits into at most three words, so the third keeps its spaces: "type name hello world"
        // gives w[2] = "hello world", and "press row 800 2" gives w[2] = "800 2", which press
        // splits again.
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            // click and longclick first let 350 ms pass, the same gap TestApp.click keeps between
            // clicks. An optional third word picks the nth shown view with that id; without it
            // find returns the last shown one.
            case "click": settle(350); click(find(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0)); break;
            case "longclick": settle(350); find(w[1], 0).performLongClick(); break;
            // Sets the text directly, with no key events; a missing third word clears the field,
            // and a view that is not an EditText throws ClassCastException.
            case "type": ((EditText) find(w[1], 0)).setText(w.length > 2 ? w[2] : ""); break;
            case "press": press(w[1], w[2].split("\\s+")); break;
            case "drag": drag(find(w[1], 0), Integer.parseInt(w[2])); break;
            case "enter": enter(find(w[1], 0)); break;
            // The description is everything after the command word, spaces included, so it is cut
            // from line rather than taken from w; it is clicked with performClick, not a touch.
            case "clickdesc": settle(350); described(line.substring(w[0].length()).trim()).performClick(); break;
            case "home": home(); break;
            // If this finishes the top activity, the settle that follows removes it from stack and
            // resumes the activity below.
            case "back": top().onBackPressed(); break;
            case "wait": settle(Long.parseLong(w[1])); break;
            case "shot": shot(w[1]); break;
            // An unknown command ends the run; the finally in run still stops the server.
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
        // Each step ends with half a second of settling, so print sees the screen after started
        // activities and results have been processed.
        settle(500);
    }

    /** Lets the main looper, background work and the clock run, starting and ending activities. */
    private void settle(long millis) throws InterruptedException {
        // Each 50 ms round runs queued main-looper work five times with short real sleeps so
        // background threads can post back, then applies activity starts and finishes, then
        // advances the clock 50 ms. The bound is inclusive: settle(0) runs one round, settle(500)
        // runs eleven and advances the clock 550 ms.
        for (long done = 0; done <= millis; done += 50) {
            for (int i = 0; i < 5; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            launchAndFinish();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * First turns each recorded start into a live activity on top of stack. Then, walking from the
     * top down, it tears down finished or destroyed activities; when the removed one was on top,
     * the new top is restarted, handed any pending result and resumed.
     */
    private void launchAndFinish() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // An intent with no component is not started here; it is logged, showing the
            // EXTRA_INTENT it wraps when there is one, such as a chooser's target.
            if (intent.getComponent() == null) {
                Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                Intent shown = inner != null ? inner : intent;
                System.out.println("outside app: " + shown.getAction() + " " + shown.getDataString());
                continue;
            }
            try {
                // The old top is paused and stopped before the new one is set up, as Android
                // orders it, unless it is already finishing, in which case the teardown loop below
                // handles it.
                if (!stack.isEmpty() && !top().isFinishing()) stack.get(stack.size() - 1).pause().stop();
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                // Read from the current top before the new activity is set up, so a request for a
                // result is keyed by the activity it started.
                ShadowActivity.IntentForResult asked = stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
                ActivityController<? extends Activity> started = Robolectric.buildActivity(cls, intent);
                if (asked != null) forResult.put(started.get(), asked.intent);
                stack.add(started.setup());
            } catch (ClassNotFoundException e) {
                // A component naming a class absent from the test classpath ends the run.
                throw new IllegalStateException(e);
            }
        }
        // Walks from the top down so removals don't shift the indexes still to visit.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing() || c.get().isDestroyed()) {
                boolean wasTop = i == stack.size() - 1;
                // An activity that called finish is still alive and is driven through pause, stop
                // and destroy; one already destroyed is only dropped.
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
                stack.remove(i);
                Intent asked = forResult.remove(c.get());
                // Only the top's end resumes the one below; a finished activity lower down is
                // removed without touching the others.
                if (wasTop && !stack.isEmpty()) {
                    // As Android does: the caller starts again, gets the result, then resumes.
                    ActivityController<? extends Activity> caller = stack.get(stack.size() - 1).restart();
                    if (asked != null) shadowOf(caller.get()).receiveResult(asked, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                    caller.resume();
                }
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException on an empty stack, so callers check isEmpty first where
     * that can happen.
     */
    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /**
     * The top activity's window comes first and shown dialogs follow, each once. print labels each
     * later root as a dialog, and find and described, which keep the last match, prefer a dialog's
     * view over the activity's.
     */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (!stack.isEmpty()) roots.add(top().getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && !roots.contains(d.getWindow().getDecorView())) roots.add(d.getWindow().getDecorView());
        }
        return roots;
    }

    /** A tap at the view's middle through its window, as a finger gives: what a finger can't reach does nothing. */
    private static void click(View v) {
        float[] at = middle(v);
        long t = SystemClock.uptimeMillis();
        // Both events share downTime t and the up is stamped 50 ms later, so the gesture reads as
        // a short tap.
        touch(v, t, t, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(v, t, t + 50, MotionEvent.ACTION_UP, at[0], at[1]);
    }

    /** The view's middle in its window, where a finger touches it. */
    private static float[] middle(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Example: a 200×80 view at window position (40, 300) gives (140, 340).
        return new float[] {at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    /** A finger's event at x, y, sent through the view's window. */
    private static void touch(View v, long downTime, long time, int action, float x, float y) {
        // Sent to the root view in window coordinates, so parents may intercept and whatever lies
        // on top at that point gets the touch.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
    }

    /** The view with that id name: the last shown one, or with nth > 0 the nth shown one. */
    private View find(String idName, int nth) {
        // An unknown name yields 0, so the search then looks for views whose id is 0.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View found = null;
        for (View root : roots()) {
            List<View> all = new ArrayList<>();
            collect(root, all);
            for (View v : all) {
                if (v.getId() != id) continue;
                // With nth > 0, nth counts down over shown matches in root and tree order, so nth
                // 2 returns the second shown one. If fewer are shown, the search falls through to
                // the result below.
                if (nth > 0 && v.isShown() && --nth == 0) return v;
                // found ends as the last shown match, or the first match when none is shown.
                if (found == null || v.isShown()) found = v;
            }
        }
        if (found == null) throw new IllegalArgumentException("no view " + idName);
        return found;
    }

    /** A finger held for millis on the middle of the last, or the n-th, shown view with that id, through its window. */
    private void press(String idName, String[] millisAndN) throws InterruptedException {
        // find also checks that the id exists. With a second number, the nth shown view, counting
        // from 1, is picked from a fresh list; an n out of range throws.
        View v = find(idName, 0);
        int id = v.getId();
        if (millisAndN.length > 1) {
            List<View> shown = new ArrayList<>();
            for (View root : roots()) collect(root, shown);
            shown.removeIf(x -> x.getId() != id || !x.isShown());
            v = shown.get(Integer.parseInt(millisAndN[1]) - 1);
        }
        long millis = Long.parseLong(millisAndN[0]);
        // Scrolls the view into sight and lets that land with settle(0), so the middle computed
        // next is where the view now sits.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        settle(0);
        float[] at = middle(v);
        long t = SystemClock.uptimeMillis();
        touch(v, t, t, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // The clock runs millis while the finger stays down, so handlers waiting on a held press
        // can fire; the up keeps the original downTime.
        settle(millis);
        touch(v, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1]);
    }

    /** A finger drawn from the view's middle by dy px (up when negative), as a swipe that scrolls a list. */
    private void drag(View v, int dy) throws InterruptedException {
        float[] at = middle(v);
        long t = SystemClock.uptimeMillis();
        touch(v, t, t, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // Ten moves, each after 16 ms of clock, spread dy evenly: dy = -300 moves the finger 30 px
        // up per event, ending 300 px above the start.
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            touch(v, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, at[0], at[1] + dy * i / 10f);
        }
        touch(v, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1] + dy);
        // A full second lets a scroll or fling come to rest before the next step.
        settle(1000);
    }

    /** The last shown view whose content description is the given text (buttons with no id). */
    private View described(String text) {
        View found = null;
        for (View root : roots()) {
            List<View> all = new ArrayList<>();
            collect(root, all);
            for (View v : all) {
                // String.valueOf turns a missing description into "null", so such views match only
                // that text.
                if (v.isShown() && text.equals(String.valueOf(v.getContentDescription()))) found = v;
            }
        }
        if (found == null) throw new IllegalArgumentException("no view described " + text);
        return found;
    }

    /** The keyboard's Enter key, pressed and released on the view. */
    private static void enter(View v) {
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** The home key and back: the top screen stops, Android tells the app its UI is hidden, then it returns. */
    private void home() throws InterruptedException {
        // The top is looked up again after settling, so if the app started or finished activities
        // meanwhile, a different controller is restarted than the one stopped.
        stack.get(stack.size() - 1).pause().stop();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        settle(500);
        stack.get(stack.size() - 1).restart().resume();
    }

    /**
     * Depth-first, each parent before its children in child order, so each list starts with its
     * root and find's "last" means last in this order.
     */
    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Prints a view only if it is shown and has a resource id name or non-empty text; a view with
     * text but no name prints "-" as its id. Newlines in text become spaces so each view stays on
     * one line.
     */
    private void print(String step) {
        System.out.println("== " + step);
        System.out.println("activity: " + (stack.isEmpty() ? "none" : top().getClass().getSimpleName()));
        List<View> roots = roots();
        for (int r = 0; r < roots.size(); r++) {
            if (r > 0) System.out.println("dialog:");
            List<View> all = new ArrayList<>();
            collect(roots.get(r), all);
            for (View v : all) {
                if (!v.isShown()) continue;
                // Ids whose top byte is zero are generated at run time, not taken from resources,
                // so no name is looked up; name may still return null.
                String id = v.getId() > 0 && (v.getId() >>> 24) != 0 ? name(v.getId()) : null;
                // For a WebView, the last URL it loaded is printed as its text.
                CharSequence text = v instanceof TextView ? ((TextView) v).getText()
                        : v instanceof WebView ? shadowOf((WebView) v).getLastLoadedUrl() : null;
                if (id == null && (text == null || text.length() == 0)) continue;
                System.out.println("  " + (id == null ? "-" : id) + " " + v.getClass().getSimpleName()
                        + (text == null || text.length() == 0 ? "" : " \"" + text.toString().replace('\n', ' ') + "\""));
            }
        }
    }

    /**
     * getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for an id with
     * no entry; null then makes print fall back to the text.
     */
    private String name(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void shot(String file) throws Exception {
        // The last root is the topmost: the last shown dialog, else the activity's window.
        View decor = roots().get(roots().size() - 1).getRootView();
        // Sizes are raised to at least 1 px because createBitmap rejects a zero width or height,
        // as a view not yet laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
