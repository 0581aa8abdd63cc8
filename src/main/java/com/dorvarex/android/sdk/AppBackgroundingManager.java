/*
 * Tracks whether the app is in the foreground or background by receiving every activity lifecycle
 * event of the application, and tells registered listeners when that state flips. A pause
 * schedules a background transition BACKGROUND_DELAY milliseconds later, and a resume that arrives
 * first cancels it, so moving from one activity to the next does not count as leaving the app. The
 * flag, the pending runnable and the listener list are shared between the lifecycle callbacks and
 * the delayed runnable.
 */
package com.dorvarex.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class AppBackgroundingManager implements Application.ActivityLifecycleCallbacks {
    private static AppBackgroundingManager sInstance;
    private boolean mInBackground = false;
    private Runnable mBackgroundTransition;
    private final Handler mBackgroundDelayHandler;
    private final List<AppBackroundedListener> listeners = new ArrayList<>();
    /**
     * Milliseconds a pause waits before the app counts as backgrounded; e.g. a pause at t=0
     * followed by the next activity resuming at t=300 cancels the transition, while no resume
     * before t=500 flips the state to background.
     */
    public static final long BACKGROUND_DELAY = 500;

    public static AppBackgroundingManager get()
    {
        // Created lazily on the first call; the constructor binds its Handler to the calling
        // thread's Looper, so that first call must come from a thread that has one.
        return sInstance == null ? sInstance = new AppBackgroundingManager(SDKManager.getApplication()) : sInstance;
    }

    private AppBackgroundingManager(Application application)
    {
        mBackgroundDelayHandler = new Handler();
        application.registerActivityLifecycleCallbacks(this);

    }

    public void registerListener(AppBackroundedListener listener)
    {
        listeners.add(listener);
    }

    public void unregisterListener(AppBackroundedListener listener)
    {
        listeners.remove(listener);
    }


    public boolean isInBackground()
    {
        return mInBackground;
    }

    @Override public void onActivityCreated(Activity activity, Bundle bundle)
    {
        Logger.trace("onActivityCreated " +  activity.getLocalClassName());
    }

    @Override public void onActivityStarted(Activity activity)
    {
        Logger.trace("onActivityStarted " + activity.getLocalClassName());
    }

    @Override public void onActivityResumed(Activity activity)
    {
        Logger.trace("onActivityResumed " + activity.getLocalClassName());
        // Cancelling the pending transition here is what keeps a switch between activities from
        // being reported as backgrounding.
        if(mBackgroundTransition != null)
        {
            mBackgroundDelayHandler.removeCallbacks(mBackgroundTransition);
            mBackgroundTransition = null;
        }
        // Because the flag starts false, the first resume after launch notifies nobody; foreground
        // is reported only after a completed background transition.
        if(mInBackground)
        {
            mInBackground = false;
            notifyOnBecameForeground();
            Logger.trace("Application went to foreground");
        }
    }

    private void notifyOnBecameForeground()
    {
        for(AppBackroundedListener listener : listeners)
        {
            // Each listener is isolated, so one that throws does not stop the rest from being
            // notified.
            try {
                listener.onBecameForeground();
            }
            catch(Exception e)
            {
                Logger.logException(e);
            }
        }
    }

    @Override public void onActivityPaused(Activity activity)
    {
        Logger.trace("onActivityPaused " + activity.getLocalClassName());
        // Only one transition is pending at a time; further pauses before it runs do not restart
        // the timer.
        if(!mInBackground && mBackgroundTransition == null)
        {
            mBackgroundTransition = new Runnable() {
                @Override public void run() {
                    mInBackground = true;
                    mBackgroundTransition = null;
                    notifyOnBecameBackground();
                    Logger.trace("Application went to background");
                }
            };
            mBackgroundDelayHandler.postDelayed(mBackgroundTransition, BACKGROUND_DELAY);

        }
    }

    private void notifyOnBecameBackground()
    {
        for(AppBackroundedListener listener : listeners)
        {
            try {
                listener.onBecameBackground();
            }
            catch(Exception e)
            {
                Logger.logException(e);
            }
        }
    }


    @Override public void onActivityStopped(Activity activity)
    {
        Logger.trace("onActivityStopped " + activity.getLocalClassName());
    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {
        Logger.trace("onActivitySaveInstanceState " + activity.getLocalClassName());
    }

    @Override public void onActivityDestroyed(Activity activity)
    {
        Logger.trace("onActivityDestroyed " + activity.getLocalClassName());
    }

    public interface AppBackroundedListener
    {
        public void onBecameBackground();
        public void onBecameForeground();
    }
}
