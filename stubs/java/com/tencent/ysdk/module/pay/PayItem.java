// Stand-in for Tencent YSDK (not the real SDK): only what this app calls.
package com.tencent.ysdk.module.pay;

public class PayItem {
    public String id;
    public String name;
    public String desc;
    /** In tenths of a yuan. */
    public int price;
    public int num;
}
