// Stand-in for Tencent YSDK (not the real SDK): only what this app calls.
package com.tencent.ysdk.module.user;

/** A login's answer: ret 0 is a login, any other value a failure told by msg. */
public class UserLoginRet {
    public int ret;
    public String open_id = "";
    public String msg = "";

    @Override
    public String toString() {
        return "UserLoginRet{ret=" + ret + ", open_id=" + open_id + ", msg=" + msg + "}";
    }
}
