// Stand-in for Tencent YSDK (not the real SDK): only what this app calls.
package com.tencent.ysdk.module.pay;

/**
 * A payment's answer. With ret 0, payState tells it: 0 paid, 1 cancelled. Otherwise flag tells
 * the failure: 3100 not logged in.
 */
public class PayRet {
    public int ret;
    public int payState;
    public int flag;
    public String extendInfo = "";

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", payState=" + payState + ", flag=" + flag + ", extendInfo=" + extendInfo + "}";
    }
}
