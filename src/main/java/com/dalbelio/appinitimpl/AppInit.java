/*
 * Connects app start-up to the billing library: the Application given at construction is handed to
 * MyBilling when the app is created, and the document path prefix comes from the current user's
 * info.
 */
package com.dalbelio.appinitimpl;

import android.app.Application;
import android.util.Log;

import com.dalbelio.appinitsystem.IAppInit;
import com.talrator.billing.MyBilling;

import org.json.JSONObject;

public class AppInit implements IAppInit {
    private static final String TAG = "MySDK.AppInit";
    private Application mApplication = null;

    public AppInit(Application application) {
        mApplication = application;
    }

    @Override
    public void onAppCreate() {
        MyBilling.applicationHeater(mApplication);
    }

    @Override
    public String getDocumentPathPrefix() {
        String result = null;

        // The prefix is the user_unique_identifier field of the user-info JSON; if that text is
        // not valid JSON or lacks the field, the exception is swallowed and null is returned.
        try {
            JSONObject jsonObject = new JSONObject(MyBilling.getCurrentUserInfo());
            result = jsonObject.getString("user_unique_identifier");

        } catch (Exception e) {

        }

        String userInfo = MyBilling.getCurrentUserInfo();
        Log.e("MySDK:AppInit", userInfo);
        return result;
    }
}
