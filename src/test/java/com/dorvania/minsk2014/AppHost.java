/*
 * Lets Robolectric tests drive the app as the system would. start walks from the Launcher activity
 * to the first real screen, follow builds each screen that another screen started, and runServices
 * runs started IntentServices inline. Every screen that follow builds is stored with its
 * controller, so lifecycle can later pause, stop or resume it. await, blockedWorker and the start
 * loop poll in rounds that idle the main looper and then sleep 20 ms, which gives worker threads
 * outside the looper real time to finish.
 */
package com.dorvania.minsk2014;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorvania.minsk2014.activity.Launcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests: it starts the app from its launcher activity, follows the screens that
 * the app starts and runs the services that it asks for.
 */
public final class AppHost {

    /**
     * Keys are the activities built by follow; the launcher activity and anything built elsewhere
     * have no entry.
     */
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Taps the app's icon: starts Launcher, waits for its splash and import, and opens the screen
     * that it starts.
     */
    public static Activity start() {
        // setup runs create, start and resume and the first layout.
        ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Intent next = null;
        // Up to 600 rounds, each moving the looper clock 100 ms, give the splash 60 s of simulated
        // time, plus a 20 ms real sleep per round for background work.
        for (int i = 0; i < 600 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // peek leaves the intent queued, so follow below can still take it.
            next = shadowOf(launcher.get()).peekNextStartedActivity();
            if (next == null) {
                sleep();
            }
        }
        if (next == null) {
            throw new AssertionError("the splash opened no screen");
        }
        return follow(launcher.get());
    }

    /**
     * Starts the app and opens the drawer's screen of the given menu position from the first screen.
     */
    public static <T extends Activity> T openMenu(int menuId) {
        Activity championship = start();
        // The drawer navigation starts the chosen screen from the championship screen, and follow
        // then takes that intent.
        ActivityHelper.launchActivity(championship, menuId);
        return follow(championship);
    }

    /**
     * The view of the tab page at the given position of a screen's view pager.
     */
    public static View page(Activity activity, int position) {
        // FragmentPagerAdapter tags each page fragment with the container id and the item position
        // in this form; findFragmentByTag gives null for a page the pager has not created, and the
        // next call then throws.
        String tag = "android:switcher:" + R.id.view_pager + ":" + position;
        return activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Opens the screen that the given activity started last.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        // Idles first so that a start posted to the main looper has been recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // getNext removes the intent, so each started screen is followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen was started from " + from);
        }
        try {
            // The component names the class to build; the cast is unchecked, so a wrong T fails
            // only where the caller uses the result.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            // Lets loaders and posted work started during setup run before the test looks.
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Drives the lifecycle of a screen that {@link #follow} opened, as the system does when the
     * user leaves it or comes back.
     */
    public static ActivityController<?> lifecycle(Activity activity) {
        // Returns null for an activity that follow did not build.
        return CONTROLLERS.get(activity);
    }

    /**
     * Plays a second of animation frames on the view, as the device's display would.
     */
    public static void frames(View view) {
        // 60 steps of 16 ms, about 960 ms, each followed by computeScroll so that a scroller
        // advances as it would on real frames.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main thread and the loaders' worker threads run until the condition holds.
     */
    public static void await(java.util.function.BooleanSupplier condition) {
        // 250 rounds with a 20 ms sleep give loader threads about five seconds of real time.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        throw new AssertionError("the screen did not load");
    }

    /**
     * Runs the services that the app started, as the system would, and returns their intents.
     */
    @SuppressWarnings("unchecked")
    public static List<Intent> runServices() {
        List<Intent> handled = new ArrayList<>();
        Intent intent;
        // Services started while one is handled join the queue and run in the same loop.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
                // handleIntent runs onHandleIntent on the test thread, so the service has finished
                // when this returns.
                Robolectric.buildIntentService(type, intent).create().handleIntent();
                handled.add(intent);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        // Runs any main-thread work that the services posted.
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /**
     * The thread that the app started to run the given class's code, once it waits for a lock
     * that the test holds.
     */
    public static Thread blockedWorker(Class<?> owner) {
        // Polls for about five seconds of real time.
        for (int i = 0; i < 250; i++) {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                // Only threads waiting to enter a monitor count; threads in wait or sleep are in
                // another state.
                if (thread.getKey().getState() == Thread.State.BLOCKED) {
                    for (StackTraceElement frame : thread.getValue()) {
                        // The name prefix also matches the owner's nested and anonymous classes.
                        if (frame.getClassName().startsWith(owner.getName())) {
                            return thread.getKey();
                        }
                    }
                }
            }
            sleep();
        }
        throw new AssertionError("no worker of " + owner.getSimpleName() + " waits");
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the test's thread still sees it.
            Thread.currentThread().interrupt();
        }
    }
}
