/*
 * Defines a login channel: setup and teardown from an activity, three lifecycle overloads keyed by
 * an integer code, login checks, account switching and logout. It provides defaults for channels
 * without a logout button, sharing or game events. Subclasses report login results through
 * reportEvent, which passes each one to the listeners added with addListener, using the ids listed
 * on IChannelEventListener.
 */
package com.talrator.channels;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * A login channel. The defaults fit a channel without a logout button, share API or game events.
 */
public abstract class AbstractChannel {
    /**
     * Listeners stay in the order they were added, and one added twice receives each event twice.
     */
    private final List<IChannelEventListener> listeners = new ArrayList<IChannelEventListener>();

    public abstract void applicationHeater(Application app);

    public abstract void initializeChannel(Activity activity);

    public abstract void deinitializeChannel();

    public abstract void onActivityLifeCycle(int lc);

    public abstract void onActivityLifeCycle(int lc, Intent intent);

    public abstract void onActivityLifeCycle(int lc, Intent data, int requestCode, int resCode);

    public abstract boolean isInitialized();

    public abstract boolean hasExitDialog();

    public abstract boolean exitOnDeinit();

    /**
     * Reports the login state now to the listeners.
     */
    public abstract void checkLogin();

    public abstract void doSwitchAccount();

    public abstract void doLogout();

    /**
     * By default the activity is ignored, so a channel that needs it to log out overrides this
     * overload.
     */
    public void doLogout(Activity activity) {
        doLogout();
    }

    /**
     * @return JSON with "user_unique_identifier", empty when nobody is logged in.
     */
    public abstract String getCurrentUserInfo();

    public boolean isShowLogoutButton() {
        return false;
    }

    public boolean hasShareAPI() {
        return false;
    }

    public void SharePictureAndText(Context ctx, String desc, String imageAbsolutePath) {
    }

    public void onGameEvent(int event) {
    }

    public void addListener(IChannelEventListener listener) {
        listeners.add(listener);
    }

    protected void reportEvent(int eventID, Object arg) {
        // Looping over a copy lets a listener add another listener during delivery without a
        // ConcurrentModificationException; the newly added listener does not receive the current
        // event.
        for (IChannelEventListener listener : new ArrayList<IChannelEventListener>(listeners)) {
            listener.onChannelEvent(eventID, arg);
        }
    }
}
