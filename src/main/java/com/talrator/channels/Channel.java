/*
 * Connects YSDK guest login to the AbstractChannel framework. initializeChannel registers the
 * activity with YSDK, shows a non-cancelable progress dialog and starts a guest login. The login
 * result is stored in the static loginInfo and reported through reportEvent, together with the
 * user JSON from getCurrentUserInfo. checkLogin, doLogout and doSwitchAccount read or clear that
 * shared login state. The onActivityLifeCycle overloads forward numbered lifecycle codes to
 * YSDKApi using the activity saved in mAct, so initializeChannel has to run before them.
 */
package com.talrator.channels;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;

import com.talrator.common.Log;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.json.JSONObject;

public class Channel extends AbstractChannel {

    /**
     * Static, so it is shared by every Channel and by the static loginAsGuest. OnLoginNotify sets
     * it, deinitializeChannel clears it, and isLoggedIn reads it.
     */
    private static UserLoginRet loginInfo;
    /**
     * Created on the UI thread in initializeChannel and dismissed by the login callback or by
     * OnRelationNotify. The null checks cover a notification that arrives before the dialog has
     * been created.
     */
    private static ProgressDialog loginProg;

    private boolean initialized = false;
    /**
     * Neither this field nor exitOnDeinit is assigned anywhere in this class, so hasExitDialog and
     * exitOnDeinit always return false.
     */
    private boolean exitDialog = false;
    private boolean exitOnDeinit = false;

    private Activity mAct;

    @Override
    public void applicationHeater(Application app) {   }

    @Override
    public void initializeChannel(Activity activity) {
        mAct = activity;
        // Registers the activity with YSDK before the guest login below is started.
        YSDKApi.onCreate(activity);
        Log.i("MySDK Channel", "Initializing YSDK channel");

        Log.i("MySDK Channel", "Logging in as guest");
        // Start progress dialog
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginProg = new ProgressDialog(activity);
                loginProg.setMessage("登录中...");
                loginProg.setCancelable(false);
                loginProg.show();
            }
        });

        loginAsGuest(activity, new YSDKLoginListener() {
            @Override
            public void onLogin(UserLoginRet ret) {
                Log.i("MySDK Channel", "YSDK Login returned: " + ret);
                if(loginProg != null)
                    loginProg.dismiss();
                // Reports 11 when ret.ret is 0 and 12 otherwise. OnLoginNotify stores loginInfo
                // before calling this listener, so getCurrentUserInfo already carries the new
                // open_id on success.
                reportEvent(ret.ret == 0 ? 11 : 12, getCurrentUserInfo());
            }
        });
        // Set as soon as the login starts, not when it completes, so checkLogin can report 14
        // while a login is still pending.
        initialized = true;
    }

    @Override
    public void checkLogin() {
        // If initializeChannel has not run and no one is logged in, nothing is reported.
        if (isLoggedIn()) {
            reportEvent(11, getCurrentUserInfo());
        } else if (initialized) {
            reportEvent(14, null);
        }
    }

    @Override
    public String getCurrentUserInfo() {
        // JSONObject.quote adds quotes and escapes the value. For example, open_id abc gives
        // {"user_unique_identifier":"abc"}, and a logged-out user gives an empty quoted string.
        return "{\"user_unique_identifier\":" + JSONObject.quote(isLoggedIn() ? loginInfo.open_id : "") + "}";
    }

    private static boolean isLoggedIn() {
        // A stored result with a nonzero ret still counts as logged out.
        return loginInfo != null && loginInfo.ret == 0;
    }

    @Override
    public void doSwitchAccount() {
        // Clears loginInfo first, so isLoggedIn stays false until a new login notification
        // arrives. The new result goes to the user listener that loginAsGuest installed.
        deinitializeChannel();
        YSDKApi.login(ePlatform.Guest);
    }

    @Override
    public void doLogout() {
        deinitializeChannel();
        // Reported after clearing the login, so the user JSON carries an empty identifier.
        reportEvent(20, getCurrentUserInfo());
    }

    @Override
    public void deinitializeChannel() {
        YSDKApi.logout();
        loginInfo = null;
        Log.i("MySDK Channel", "Logged out");
    }

    public static void loginAsGuest(final Activity activity, final YSDKLoginListener listener){
        // The listener is installed before login is called so that the login notification reaches
        // it.
        YSDKApi.setUserListener(new UserListener() {
            @Override
            public void OnLoginNotify(UserLoginRet userLoginRet) {
                Log.i("MySDK Channel", "Login notification received");
                Log.i("MySDK Channel", "Login data: " + userLoginRet.toString());

                // Stored before the listener runs, so the listener's getCurrentUserInfo sees this
                // result.
                loginInfo = userLoginRet;


                listener.onLogin(userLoginRet);
            }

            @Override
            public void OnWakeupNotify(WakeupRet wakeupRet) {
                Log.d("MySDK Channel", "YSDK OnWakeupNotify: " + wakeupRet);
            }

            @Override
            public void OnRelationNotify(UserRelationRet userRelationRet) {
                Log.d("MySDK Channel", "YSDK OnRelationNotify: " + userRelationRet);
                if(loginProg != null)
                    loginProg.dismiss();
            }
        });
        YSDKApi.login(ePlatform.Guest);
    }

    @Override
    public void onActivityLifeCycle(int lc) {
        // Codes not listed are ignored. mAct is null until initializeChannel has run.
        switch (lc) {
            case 3:
                YSDKApi.onRestart(mAct);
                break;
            case 4:
                YSDKApi.onResume(mAct);
                break;
            case 5:
                YSDKApi.onPause(mAct);
                break;
            case 6:
                YSDKApi.onStop(mAct);
                break;
            case 7:
                YSDKApi.onDestroy(mAct);
                break;
        }

    }

    @Override
    public void onActivityLifeCycle(int lc, Intent intent) {
        // Only code 8 is handled; other codes are ignored.
        if(lc == 8){
            YSDKApi.handleIntent(intent);
        }
    }

    @Override
    public void onActivityLifeCycle(int lc, Intent data, int requestCode, int resCode) {
        // Only code 9 is handled. YSDK takes the arguments in a different order: requestCode,
        // resCode, then data.
        if(lc == 9){
            YSDKApi.onActivityResult(requestCode, resCode, data);
        }
    }

    @Override
    public boolean isInitialized(){
        return initialized;
    }

    @Override
    public boolean hasExitDialog(){
        return exitDialog;
    }

    @Override
    public boolean exitOnDeinit(){
        return exitOnDeinit;
    }
}
