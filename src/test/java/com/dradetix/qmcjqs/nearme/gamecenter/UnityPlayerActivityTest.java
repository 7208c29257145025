/*
 * Robolectric tests that launch the manifest's launcher activity and check what it hands the
 * player view, read back from the lines the player logs under the tag "UnityPlayer" and from the
 * activity's own "sbsb" log. launch runs before each test and sets controller and activity, so
 * every test starts from a freshly resumed activity. Log entries pile up within a test, so tests
 * that compare exact call lists clear the log first. assertExits catches exits, and the tests also
 * reach the activity's static handler and mActivity.
 */
package com.dradetix.qmcjqs.nearme.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /**
     * Wildcard type because the activity class is known only at run time, from the launch intent;
     * activity is the same object cast, so tests can reach its fields.
     */
    private ActivityController<? extends Activity> controller;
    private UnityPlayerActivity activity;

    /** Starts the app as its launcher does, from the launch intent that the manifest gives. */
    @Before
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the next line then throws, failing every test before it starts.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, postCreate, resume and visible, so
        // tests begin with a resumed activity.
        controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // Throws ClassCastException if the launcher class is not UnityPlayerActivity or a subclass
        // of it.
        activity = (UnityPlayerActivity) controller.get();
    }

    /** The messages logged under a tag, in order: "UnityPlayer" for what reached the engine. */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs call with System.exit turned into an exception, and checks that it exits with 0 after finish(). */
    private void assertExits(Runnable call) {
        SecurityManager before = System.getSecurityManager();
        // On Java 18 and later this call throws UnsupportedOperationException unless the JVM runs
        // with -Djava.security.manager=allow.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The exception carries the status, so System.exit(0) gives "exit 0", and any
                // other status fails the check below.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            call.run();
            // fail throws AssertionError, which the catch below does not take, so a call that
            // returns normally fails the test.
            fail("did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Checked only after the exit, and no code after System.exit runs inside call, so finish()
        // must come before the exit.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchShowsTheResumedPlayer() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // The player view must be the first child of the content frame, that is, the view set as
        // content.
        assertSame(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(activity.mUnityPlayer.hasFocus());
        assertSame(activity, UnityPlayerActivity.mActivity);
        // Exact equality: launch makes one player and resumes it once, and nothing else reaches
        // it.
        assertEquals(Arrays.asList("created", "resume"), logs("UnityPlayer"));
    }

    @Test
    public void lifecycleReachesThePlayer() {
        // Drops the "created" and "resume" entries from launch, so only the calls below are
        // counted.
        ShadowLog.clear();
        controller.pause().resume().windowFocusChanged(false);
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric delivers onConfigurationChanged only when the manifest's configChanges
        // covers orientation, and recreates the activity otherwise; assertSame below checks that
        // it was not recreated.
        controller.configurationChange(turned);
        assertSame(activity, controller.get());
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // The three memory calls give only two "lowMemory" entries below, so one of these trim
        // levels is not forwarded.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        Intent next = new Intent(Intent.ACTION_VIEW);
        // The new intent must become getIntent(), and it adds no entry to the log.
        controller.newIntent(next);
        assertSame(next, activity.getIntent());
        // stop adds no entry; destroy adds "quit" after the second "pause".
        controller.pause().stop().destroy();

        List<String> calls = logs("UnityPlayer");
        // This entry holds the whole Configuration text, so it is checked on its own and removed
        // at list index 3, after pause, resume and windowFocusChanged; the rest shift down and are
        // then compared in order.
        assertEquals("configurationChanged " + turned, calls.remove(3));
        assertEquals(Arrays.asList("pause", "resume", "windowFocusChanged false",
                "lowMemory", "lowMemory", "pause", "quit"), calls);
    }

    @Test
    public void inputReachesThePlayer() {
        ShadowLog.clear();
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent scroll = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, 1, 0);
        scroll.setSource(InputDevice.SOURCE_MOUSE);
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        // This constructor makes an ACTION_MULTIPLE event with KEYCODE_UNKNOWN that carries the
        // characters "ab".
        KeyEvent multiple = new KeyEvent(0, "ab", 0, 0);
        // Each dispatch must report the event as handled; the player's injectEvent returns true
        // for every event.
        assertTrue(activity.dispatchTouchEvent(touch));
        assertTrue(activity.dispatchGenericMotionEvent(scroll));
        assertTrue(activity.dispatchKeyEvent(key));
        assertTrue(activity.dispatchKeyEvent(multiple));
        // Each event reaches injectEvent exactly once, in dispatch order, whatever its kind.
        assertEquals(Arrays.asList("injectEvent " + touch, "injectEvent " + scroll,
                "injectEvent " + key, "injectEvent " + multiple), logs("UnityPlayer"));
    }

    @Test
    public void backExitsTheGameWithoutReachingThePlayer() {
        // Only the key-down is sent; it must finish the activity and exit with status 0.
        assertExits(() -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The log is not cleared, so a list holding only the launch entries shows that the back
        // key never reached injectEvent.
        assertEquals(Arrays.asList("created", "resume"), logs("UnityPlayer"));
    }

    @Test
    public void namedCallsPostTheirCodes() {
        Handler handler = UnityPlayerActivity.handler;
        for (String name : new String[] {"LoadGame", "LoadStore", "LoadStart", "Game1", "Game2", "getCoin",
                "updateOneGun", "updateTwoGun", "updateSniperGun", "EmptyWeapon", "OneWeapon", "TwoWeapon",
                "SniperWeapon", "Unknown"}) {
            activity.JniInit(name);
            // Every known name posts what 0, names starting with "Load" also post what 1, and
            // "Unknown" posts nothing: "LoadStore" gives 0 and 1, "getCoin" only 0.
            assertEquals(name, !name.equals("Unknown"), handler.hasMessages(0));
            assertEquals(name, name.startsWith("Load"), handler.hasMessages(1));
            // Runs every message queued on the main looper, so the next name starts from an empty
            // queue.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(name, handler.hasMessages(0) || handler.hasMessages(1));
        }
        assertExits(() -> activity.JniInit("Quit"));
    }

    @Test
    public void buttonCallsLogTheirNames() throws Exception {
        for (String name : new String[] {"one", "two", "three", "four", "five", "six", "kaishi", "shangdian"}) {
            // getMethod finds only public methods, so a missing or non-public method of one of
            // these names throws NoSuchMethodException.
            UnityPlayerActivity.class.getMethod(name).invoke(activity);
            // Checks with contains rather than equality, because entries from earlier names stay
            // in the log.
            assertTrue(name, logs("sbsb").contains("-->" + name));
        }
        assertExits(activity::tuichu_onClick);
    }

    @Test
    public void timerPostsCodeTwoEveryFifteenSeconds() throws Exception {
        long start = System.currentTimeMillis();
        // The ticks are awaited on the wall clock below, so the timer runs in real time rather
        // than on the paused main looper, and this test takes at least 30 seconds.
        UnityPlayerActivity.dingshiqit(activity);
        for (int count = 1; count <= 2; count++) {
            while (!UnityPlayerActivity.handler.hasMessages(2)) {
                // Each tick may come up to 5 seconds late: tick 1 must arrive before 20000 ms,
                // tick 2 before 35000 ms.
                assertTrue("tick " + count + " late", System.currentTimeMillis() - start < count * 15000 + 5000);
                Thread.sleep(50);
            }
            // A tick may not come before it is due: 15000 ms for tick 1, 30000 ms for tick 2.
            assertTrue("tick " + count + " early", System.currentTimeMillis() - start >= count * 15000);
            assertTrue(logs("sbsb").contains("count=======" + count));
            // Handling the message here empties the queue, so the next pass waits for a fresh what
            // 2.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(UnityPlayerActivity.handler.hasMessages(2));
        }
    }
}
