/*
 * Checks that the app is reported as backgrounded only after a pause outlives the manager's delay,
 * and that a resume inside that window cancels the report. Each test begins from a resumed
 * activity, with the looper idled for a second and the event list cleared, so only callbacks
 * caused by the test body are counted. The listener records each callback as a string, in order.
 * Tests call the lifecycle methods directly and move the main looper's clock forward with idleFor
 * so the delayed check runs.
 */
package com.dorvarex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Background and foreground events of the app, with their 500 ms debounce. The lifecycle calls go
 * straight to the manager, because it stays registered with the first test's Application.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBackgroundingManagerTest {
    /**
     * Callbacks in arrival order, compared as a whole list so both the content and the order of
     * background and foreground events are checked.
     */
    private final List<String> events = new ArrayList<>();
    private final AppBackgroundingManager.AppBackroundedListener listener = new AppBackgroundingManager.AppBackroundedListener() {
        @Override
        public void onBecameBackground() {
            events.add("background");
        }

        @Override
        public void onBecameForeground() {
            events.add("foreground");
        }
    };
    private Activity activity;
    private AppBackgroundingManager manager;

    @Before
    public void setUp() {
        SDKManager.initialize(RuntimeEnvironment.getApplication());
        manager = AppBackgroundingManager.get();
        manager.registerListener(listener);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming and then idling a full second lets any pending transition settle before the
        // test starts; clearing the events afterwards keeps setup's own callbacks out of the
        // assertions.
        manager.onActivityResumed(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        events.clear();
    }

    @After
    public void tearDown() {
        // The manager outlives each test, so the listener must be removed or it would keep
        // recording events during later tests.
        manager.unregisterListener(listener);
    }

    @Test
    public void pausingGoesToTheBackgroundAndResumingComesBack() {
        manager.onActivityPaused(activity);
        // Advancing by exactly BACKGROUND_DELAY is enough for the pending background check to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppBackgroundingManager.BACKGROUND_DELAY));
        assertTrue(manager.isInBackground());

        manager.onActivityResumed(activity);
        assertFalse(manager.isInBackground());
        assertEquals(List.of("background", "foreground"), events);
    }

    @Test
    public void switchingActivitiesWithinTheDelayFiresNothing() {
        manager.onActivityPaused(activity);
        // Stopping 100 ms short of the delay and then resuming a different activity cancels the
        // pending check; idling a further second afterwards proves it never fires late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppBackgroundingManager.BACKGROUND_DELAY - 100));
        manager.onActivityResumed(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(manager.isInBackground());
        assertTrue(events.isEmpty());
    }
}
