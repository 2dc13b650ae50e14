/*
 * Builds the in-app system by reflection in onCreate, handing it this activity and four callbacks
 * that only log, then forwards new intents, activity results, the back button and each later
 * lifecycle step to it. Every forwarding method calls the superclass first and the in-app system
 * second. The back button either leaves at once or waits for the in-app system's own exit dialog
 * to confirm.
 */
package com.dalbelio.doodleeverything;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalbelio.Utils.Utils;
import com.dalbelio.inappsystem.IInApp;
import com.dalbelio.inappsystem.IInAppFactory;
import com.dalbelio.inappsystem.InAppCallback;

import java.util.HashMap;

/**
 * The game's launcher activity: creates the in-app system and forwards the lifecycle to it. The
 * engine that would receive the callbacks is not part of this build, so they are logged.
 */
public class GameActivity extends Activity {
    private static final String TAG = "GameActivity";
    private IInApp mInApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The factory is found by its class name at run time, so this class compiles without
            // it; a missing class, a failed instantiation or a failing createImpl all land in the
            // catch below and are only logged.
            IInAppFactory factory = (IInAppFactory)Class.forName(
                        "com.dalbelio.inappimpl.InAppFactory").newInstance();
            // The keys are the four names documented on IInAppFactory.createImpl; each callback
            // logs under the name it was built with, so a changeUser call with "abc" logs
            // "changeUser: abc".
            HashMap<String, Object> arguments = new HashMap<String, Object>();
            arguments.put("mMainActivity", this);
            arguments.put("mSetTagCallback", new EngineCallback("setTag"));
            arguments.put("mRemoveTagCallback", new EngineCallback("removeTag"));
            arguments.put("mChangeUser", new EngineCallback("changeUser"));
            mInApp = factory.createImpl(arguments);
            // The in-app system's onCreate is called here, straight after the implementation is
            // built.
            mInApp.onCreate();
        } catch (Exception ex) {
            Utils.Log(TAG, "Error: Create in-app system: " + ex);
        }
    }

    public IInApp getInApp() {
        return mInApp;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mInApp.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mInApp.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mInApp.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mInApp.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mInApp.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInApp.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mInApp.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // With no exit dialog of its own, the in-app system leaves back handling to the default
        // behaviour, which finishes this activity.
        if (!mInApp.hasExternalExitDialog()) {
            super.onBackPressed();
            return;
        }
        // The activity finishes only when the dialog runs the confirm runnable; no cancel action
        // is passed, so cancelling leaves the activity open.
        mInApp.showExternalExitDialog(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, null);
    }

    /**
     * Stands for the engine's side of a callback: logs what the engine receives.
     */
    private static class EngineCallback implements InAppCallback {
        /**
         * The prefix of every log line, which lets a test find "changeUser: " followed by the
         * user's id.
         */
        private final String mName;

        EngineCallback(String name) {
            mName = name;
        }

        /**
         * The map is logged through its toString, so its keys and values appear after the name.
         */
        @Override
        public void callback(HashMap<String, Object> arguments) {
            Utils.Log(TAG, mName + ": " + arguments);
        }

        @Override
        public void callback(String value) {
            Utils.Log(TAG, mName + ": " + value);
        }
    }
}
