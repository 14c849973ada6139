/*
 * Static entry points for cloud game saves. Each public method first checks that a user is signed
 * in with a non-empty user id. If not, it reports failure to the callback synchronously and
 * returns. Otherwise it hands off to HttpHelper, which posts the request and answers later through
 * the same callback. The single-save variants reuse the tag-based ones with the reserved key
 * HttpHelper.SINGLE_ARCHIVE, and the all-archives variants pass an empty tag string. Because the
 * wrappers call one another, a single-save query runs the sign-in check twice before any request
 * is made.
 */
package com.taldelix.sdk.archive;

import android.text.TextUtils;

import com.common.utils.DLog;
import com.taldelix.sdk.archive.data.HttpHelper;
import com.taldelix.sdk.users.YFUserAgent;
import com.taldelix.sdk.users.data.YFUser;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：游戏存档服务代理
 */
public class GameArchiveAgent {

    /**
     * 判断是否能做存档云服务 <br/>
     * 条件：
     *   0.当前有用户登录
     *
     * @return 能做存档云服务返回true, 反之，返回false
     */
    public static boolean canDoGameArchive() {
        // TextUtils.isEmpty treats both a null and a zero-length user id as empty, so a user
        // object with no id still counts as signed out. HttpHelper only rejects a null user, so
        // calls made through this class rely on this check for the id.
        YFUser currentUser = YFUserAgent.getCurrentUser();
        return !(currentUser == null || TextUtils.isEmpty(currentUser.getUserid()));
    }

    /**
     * 查询单个游戏存档 <br/>
     *
     * @param callBack 查询存档返回接口
     */
    public static void querySingleArchive(QueryArchiveCallBack callBack) {
        // A null callback is allowed: the failure is then only logged in debug builds, and the
        // call returns without any other signal.
        if(!canDoGameArchive()) {
            if(DLog.isDebug()) {
                DLog.e("TaldeLix_GameArchive_[querySingleArchive] Failed, current user is null, can not do GameArchive!");
            }
            if(callBack != null) {
                callBack.onFailed("TaldeLix_GameArchive_[querySingleArchive] Failed, current user is null, can not do GameArchive!");
            }
            return;
        }
        // Delegates with the reserved tag so that HttpHelper.query routes the result to
        // onSingleArchiveFound instead of onXXArchiveFound; queryXXArchive repeats the sign-in
        // check.
        queryXXArchive(HttpHelper.SINGLE_ARCHIVE, callBack);
    }

    /**
     * 查询用户指定的游戏存档 <br/>
     *
     * @param tags 游戏存档的标签（多个存档标签用逗号分开）
     * @param callBack 查询存档返回接口
     */
    public static void queryXXArchive(final String tags, QueryArchiveCallBack callBack) {
        if(!canDoGameArchive()) {
            if(DLog.isDebug()) {
                DLog.e("TaldeLix_GameArchive_[queryXXArchive] Failed, current user is null, can not do GameArchive!");
            }
            if(callBack != null) {
                callBack.onFailed("TaldeLix_GameArchive_[queryXXArchive] Failed, current user is null, can not do GameArchive!");
            }
            return;
        }
        // The tag string is not split or validated here; it goes into the request body exactly as
        // given, including when it is null or empty.
        HttpHelper.query(tags, callBack);
    }

    /**
     * 查询用户保存的所有游戏存档 <br/>
     *
     * @param callBack 查询存档返回接口
     */
    public static void queryAllArchive(QueryArchiveCallBack callBack) {
        if(!canDoGameArchive()) {
            if(DLog.isDebug()) {
                DLog.e("TaldeLix_GameArchive_[queryAllArchive] Failed, current user is null, can not do GameArchive!");
            }
            if(callBack != null) {
                callBack.onFailed("TaldeLix_GameArchive_[queryAllArchive] Failed, current user is null, can not do GameArchive!");
            }
            return;
        }
        // An empty tag string asks for every archive. The result arrives through onXXArchiveFound
        // unless the only archive returned is the one stored under the single-save key.
        queryXXArchive("", callBack);
    }

    /**
     * 保存单个游戏存档 <br/>
     *
     * @param gameArchive 游戏存档
     * @param callBack 保存存档回调接口
     */
    public static void saveSingleArchive(String gameArchive, SaveArchiveCallBack callBack) {
        if(!canDoGameArchive()) {
            if(DLog.isDebug()) {
                DLog.e("TaldeLix_GameArchive_[saveSingleArchive] Failed, current user is null, can not do GameArchive!");
            }
            if(callBack != null) {
                callBack.onFailed("TaldeLix_GameArchive_[saveSingleArchive] Failed, current user is null, can not do GameArchive!");
            }
            return;
        }
        // Capacity is 1 because the map only ever holds one entry, under the reserved single-save
        // key.
        Map<String, String> xxArchive = new HashMap<>(1);
        xxArchive.put(HttpHelper.SINGLE_ARCHIVE, gameArchive);
        saveXXArchive(xxArchive, callBack);
    }

    /**
     * 保存多个游戏存档 <br/>
     *
     * @param xxArchive 所有的游戏存档
     * @param callBack 保存存档回调接口
     */
    public static void saveXXArchive(Map<String, String> xxArchive, SaveArchiveCallBack callBack) {
        if(!canDoGameArchive()) {
            if(DLog.isDebug()) {
                DLog.e("TaldeLix_GameArchive_[saveXXArchive] Failed, current user is null, can not do GameArchive!");
            }
            if(callBack != null) {
                callBack.onFailed("TaldeLix_GameArchive_[saveXXArchive] Failed, current user is null, can not do GameArchive!");
            }
            return;
        }
        // HttpHelper.save itself rejects a null or empty map, so that case also fails through the
        // callback without sending a request.
        HttpHelper.save(xxArchive, callBack);
    }

    /**
     * 删除单个游戏存档
     *
     * @param callBack 删除游戏存档回调接口
     */
    public static void delSingleArchive(DelArchiveCallBack callBack) {
        if(!canDoGameArchive()) {
            if(DLog.isDebug()) {
                DLog.e("TaldeLix_GameArchive_[delSingleArchive] Failed, current user is null, can not do GameArchive!");
            }
            if(callBack != null) {
                callBack.onFailed("TaldeLix_GameArchive_[delSingleArchive] Failed, current user is null, can not do GameArchive!");
            }
            return;
        }
        // Deletes through the tag-based path using the reserved single-save tag, so it runs the
        // sign-in check a second time.
        delXXArchive(HttpHelper.SINGLE_ARCHIVE, callBack);
    }

    /**
     * 删除用户指定的多个游戏存档
     *
     * @param tags 游戏存档的标签（多个存档标签用逗号分开）
     * @param callBack 删除游戏存档回调接口
     */
    public static void delXXArchive(String tags, DelArchiveCallBack callBack) {
        if(!canDoGameArchive()) {
            if(DLog.isDebug()) {
                DLog.e("TaldeLix_GameArchive_[delXXArchive] Failed, current user is null, can not do GameArchive!");
            }
            if(callBack != null) {
                callBack.onFailed("TaldeLix_GameArchive_[delXXArchive] Failed, current user is null, can not do GameArchive!");
            }
            return;
        }
        HttpHelper.del(tags, callBack);
    }

    /**
     * 删除用户所有的游戏存档
     *
     * @param callBack 删除游戏存档回调接口
     */
    public static void delAllArchives(DelArchiveCallBack callBack) {
        if(!canDoGameArchive()) {
            if(DLog.isDebug()) {
                DLog.e("TaldeLix_GameArchive_[delAllArchives] Failed, current user is null, can not do GameArchive!");
            }
            if(callBack != null) {
                callBack.onFailed("TaldeLix_GameArchive_[delAllArchives] Failed, current user is null, can not do GameArchive!");
            }
            return;
        }
        // Empty tags request deletion of every archive. Unlike delSingleArchive, this goes
        // straight to HttpHelper.del without a second sign-in check.
        HttpHelper.del("", callBack);
    }
}
