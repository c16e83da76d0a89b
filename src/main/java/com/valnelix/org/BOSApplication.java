/*
 * Process-wide start-up: sets up the shared image loader with default settings, copies the stored
 * cell number into the chat login and password, and hands out one analytics tracker that is made
 * on first request.
 */
package com.valnelix.org;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valnelix.org.util.UserDataPreferences;

public class BOSApplication extends Application {

    /**
     * Chat login and password (UserDataPreferences.createSession, callLogin, registerUser). Both
     * are the user's cell number; empty until a cell number is stored.
     */
    public static String CHAT_USERNAME = "", CHAT_PASS = "";

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any screen starts, so the adapters' ImageLoader.getInstance() calls find the
        // loader already set up.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        setChatUser(UserDataPreferences.getCellNo(this));
    }

    public static void setChatUser(String cell) {
        CHAT_USERNAME = cell;
        CHAT_PASS = cell;
    }

    /**
     * Synchronized so that two callers racing on the first request share one tracker rather than
     * each making its own.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-00000000-7");
        }
        return mTracker;
    }
}
