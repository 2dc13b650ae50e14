// Stand-in for Tencent YSDK (not the real SDK): the stand-in sends no wake-up notifications.
package com.tencent.ysdk.module.user;

public class WakeupRet {
}
