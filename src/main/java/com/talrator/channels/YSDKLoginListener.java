/*
 * Receives each YSDK login result from Channel.loginAsGuest, after it has been stored.
 */
package com.talrator.channels;

import com.tencent.ysdk.module.user.UserLoginRet;

public interface YSDKLoginListener {
    public void onLogin(UserLoginRet ret);
}
