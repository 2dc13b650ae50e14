/*
 * Application subclass that, on creation, stores itself and a GameResource in static fields for
 * global access, then loads the app-init factory by class name and runs the initializer it
 * returns. MultiDex is installed in attachBaseContext, which the platform calls before onCreate.
 */
package com.dalbelio.doodleeverything;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.dalbelio.Utils.GameResource;
import com.dalbelio.Utils.Utils;
import com.dalbelio.appinitsystem.IAppInit;
import com.dalbelio.appinitsystem.IAppInitFactory;
import com.talrator.common.MySDKApplication;

import java.util.HashMap;

public class Game extends MySDKApplication {
    private static final String TAG = "Game";
    private static Game mApplication;
    private static GameResource gameResources;

    public Game() {
    }

    public void onCreate() {
        super.onCreate();
        // Set first so that code run by the later steps can already reach this instance through
        // sharedGame.
        mApplication = this;
        gameResources = new GameResource(mApplication);
        this.initAppInit();
    }

    private void initAppInit() {
        try {
            // The factory is looked up by name at run time. A missing class, a failed cast, or any
            // exception from createImpl or onAppCreate ends in the catch and is only logged.
            IAppInitFactory factory = (IAppInitFactory)Class.forName(
                        "com.dalbelio.appinitimpl.AppInitFactory").newInstance();
            HashMap<String, Object> arguments = new HashMap<String, Object>();
            arguments.put("app", this);
            IAppInit appInit = factory.createImpl(arguments);
            if(appInit != null) {
                appInit.onAppCreate();
            }
        } catch (Exception ex) {
            Utils.Log("Game", "Error: Create internal application initialization system");
        }
    }

    public synchronized static GameResource getGameResource() {
        return gameResources;
    }

    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }


    public static Game sharedGame() {
        return mApplication;
    }
}
