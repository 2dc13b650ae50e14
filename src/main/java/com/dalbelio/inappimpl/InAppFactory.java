/*
 * Creates InAppImpl objects from an argument map: the main Activity and the set-tag, remove-tag
 * and change-user callbacks are read under their keys and passed to the constructor. A missing key
 * is passed on as null; a value of the wrong type fails its cast.
 */
package com.dalbelio.inappimpl;

import android.app.Activity;
import android.util.Log;

import com.dalbelio.inappsystem.IInAppFactory;
import com.dalbelio.inappsystem.InAppCallback;

import java.util.HashMap;

public class InAppFactory implements IInAppFactory {
    private static final String TAG = "InAppFactory";

    public InAppFactory() {
        Log.v(TAG, "Factory for MySDK InApp system was created");
    }

    public InAppImpl createImpl(HashMap<String, Object> arguments) {
        Activity activity = (Activity)arguments.get("mMainActivity");
        InAppCallback setTagCallback = (InAppCallback)arguments.get("mSetTagCallback");
        InAppCallback removeTagCallback = (InAppCallback)arguments.get("mRemoveTagCallback");
        InAppCallback changeUser = (InAppCallback)arguments.get("mChangeUser");
        return new InAppImpl(activity, setTagCallback, removeTagCallback, changeUser);
    }
}
