// Stand-in for Tencent YSDK (not the real SDK): only what this app calls.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    Guest
}
