/*
 * Immutable holder of one player's userid; nothing here checks it for null or empty.
 */
package com.taldelix.sdk.users.data;

/**
 * 描述：登录的玩家，由游戏自己的登录服务返回
 */
public class YFUser {

    private final String userid;

    public YFUser(String userid) {
        this.userid = userid;
    }

    public String getUserid() {
        return userid;
    }
}
