package com.talrator.common;

import android.app.Application;

/**
 * The Application that games using MySDK extend. The game's own AppInit warms MyBilling up.
 */
public class MySDKApplication extends Application {
}
