/*
 * Keeps the app package name and the signed-in player in static fields shared by all callers.
 * getPkg gives null until init runs, and getCurrentUser gives null until a player is set or after
 * logout.
 */
package com.taldelix.sdk.users;

import android.content.Context;

import com.taldelix.sdk.users.data.YFUser;

/**
 * 描述：用户代理，游戏启动时传入Context，登录后传入当前玩家（登录本身不在本模块）
 */
public class YFUserAgent {

    private static String pkg;

    private static YFUser currentUser;

    public static void init(Context context) {
        pkg = context.getPackageName();
    }

    /**
     * @param user 游戏登录服务返回的玩家，null表示登出
     */
    public static void setCurrentUser(YFUser user) {
        currentUser = user;
    }

    public static YFUser getCurrentUser() {
        return currentUser;
    }

    public static String getPkg() {
        return pkg;
    }
}
