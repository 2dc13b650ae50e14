/*
 * Builds an AppInit from the map's "app" entry, which must be an Application, and keeps the latest
 * one in a static field; getImpl returns null until createImpl has run.
 */
package com.dalbelio.appinitimpl;

import android.app.Application;

import com.dalbelio.appinitsystem.IAppInit;
import com.dalbelio.appinitsystem.IAppInitFactory;

import java.util.HashMap;

public class AppInitFactory implements IAppInitFactory {
    private static IAppInit mInstance = null;
    public AppInitFactory () {

    }

    @Override
    public IAppInit createImpl(HashMap<String, Object> arguments) {
        Application parentApplication = (Application)arguments.get("app");
        mInstance = new AppInit(parentApplication);
        return mInstance;
    }

    @Override
    public IAppInit getImpl() {
        return mInstance;
    }
}
