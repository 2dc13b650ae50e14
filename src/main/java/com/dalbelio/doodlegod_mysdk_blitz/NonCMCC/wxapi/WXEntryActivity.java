package com.dalbelio.doodlegod_mysdk_blitz.NonCMCC.wxapi;

import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;

/**
 * 微信注册回调，继承 YSDKWXEntryActivity
 */
public class WXEntryActivity extends YSDKWXEntryActivity {

}
