// Stand-in for Tencent YSDK (not the real SDK): the stand-in sends no relation notifications.
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
