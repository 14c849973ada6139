/*
 * Builds, signs and posts the storage requests behind GameArchiveAgent. query, save and del each
 * read the current user, put a JSON body with user id, package, platform and an action code, and
 * post it to the same HOST. Every request is signed with a SHA-1 over the body, a random nonce, a
 * millisecond timestamp and SECRET, and createHeaderParams carries the nonce, timestamp, signature
 * and version as headers. Results come back through the HttpUtils Callback, which each method maps
 * onto the matching archive callback; failures found before the post are reported synchronously.
 * Query replies are parsed as a JSON object of tag to archive string, while save and del only log
 * the reply.
 */
package com.taldelix.sdk.archive.data;

import android.text.TextUtils;

import com.common.utils.DLog;
import com.common.utils.http.Callback;
import com.common.utils.http.HttpUtils;
import com.common.utils.http.Request;
import com.common.utils.http.Response;
import com.taldelix.sdk.archive.DelArchiveCallBack;
import com.taldelix.sdk.archive.QueryArchiveCallBack;
import com.taldelix.sdk.archive.SaveArchiveCallBack;
import com.taldelix.sdk.users.YFUserAgent;
import com.taldelix.sdk.users.data.SignTools;
import com.taldelix.sdk.users.data.YFUser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：游戏存档http访问工具类
 */
public class HttpHelper {

    /**
     * Reserved tag for the one-save case. GameArchiveAgent uses it as the query and delete tag and
     * as the save map key, and query uses it to choose onSingleArchiveFound.
     */
    public static final String SINGLE_ARCHIVE = "_SingleArchive_";

    /**
     * Appended last to the string hashed for the X-Storage-SN header. It is never put into the
     * body or the headers, only into the hashed input.
     */
    private static final String SECRET = "YOUR_STORAGE_SECRET";

    /**
     * Read once, when the class loads, from the taldelix.storage.host system property, falling
     * back to the built-in value; all three operations post to this one URL.
     */
    private static final String HOST = System.getProperty("taldelix.storage.host", "http://192.168.1.10:31313/storage");
    /**
     * 根据存档的tags批量查询存档
     * @param tags 存档标签， 多个标签用逗号隔开
     * @param queryArchiveCallBack 查询存档回调
     */
    public static void query(String tags, final QueryArchiveCallBack queryArchiveCallBack) {
        // Only a null user is rejected here. A user with an empty id still produces a request
        // unless the caller checked first, as GameArchiveAgent does.
        YFUser currentUser = YFUserAgent.getCurrentUser();
        if(currentUser == null) {
            if(DLog.isDebug()) {
                DLog.e("[TaldeLix_GameArchive] http query currentUser is null");
            }
            if(queryArchiveCallBack != null) {
                queryArchiveCallBack.onFailed("Failed, currentUser is null!");
            }
            return;
        }
        // Starts empty only so that it is definitely assigned; every failure while building the
        // body returns before the value is used.
        String requestContent = "";
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("userid", currentUser.getUserid());
            requestBody.put("bundleid", YFUserAgent.getPkg());
            requestBody.put("platform", "1");
            // tags may be null or empty. JSONObject.put with a null value removes the key, so null
            // tags leave archiveTags out of the body entirely.
            requestBody.put("archiveTags", tags);
            requestBody.put("action", "0"); // 0 query
            // This same string is hashed below and posted as the body, so the two stay identical;
            // changing the body after signing would make them differ.
            requestContent = requestBody.toString();
        } catch (JSONException e) {
            DLog.e(e);
            if(queryArchiveCallBack != null) {
                queryArchiveCallBack.onFailed("Failed, create requserBody error!");
            }
            return;
        }

        if(DLog.isDebug()) {
            DLog.d("[TaldeLix_GameArchive] http query requestContent=> " + requestContent);
        }

        // A fresh nonce and timestamp on each call make every signature different, even for
        // identical bodies. Example: body B, nonce N and time T give SHA-1 of the concatenation
        // B+N+T+SECRET, with no separators.
        String uuid = UUID.randomUUID().toString();
        String ts = String.valueOf(System.currentTimeMillis());
        String sign = SignTools.getSHA1(requestContent + uuid + ts + SECRET);

        if(DLog.isDebug()) {
            DLog.d("[TaldeLix_GameArchive] http query uuid=> " + uuid +"; ts=> " + ts + "; sign=> " + sign);
        }

        HashMap<String, String> headerParams = createHeaderParams(uuid, ts, sign);

        // query returns as soon as the post is issued. onFailure covers transport errors, and
        // onResponse receives any reply.
        HttpUtils.post(HOST, headerParams, requestContent, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if(DLog.isDebug()) {
                    DLog.e(e);
                    DLog.e("[TaldeLix_GameArchive] http query onFailure=> " + e.getLocalizedMessage());
                }
                if(queryArchiveCallBack != null) {
                    // getLocalizedMessage can return null, so the failure message passed on may be
                    // null.
                    queryArchiveCallBack.onFailed(e.getLocalizedMessage());
                }
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A null body or one that is not a JSON object throws, and the catch below
                    // turns that into onFailed with the exception message.
                    String responseContent = new String(response.responseContent, "utf-8");
                    if(DLog.isDebug()) {
                        DLog.d("[TaldeLix_GameArchive] http query responseContent=> " + responseContent);
                    }
                    JSONObject allResponse = new JSONObject(responseContent);
                    if(allResponse != null) {
                        // Each top-level key is taken as a tag, and its value is read with
                        // optString, so numbers or nested objects become their string form.
                        // Entries whose string is empty are dropped. Example: {"a":"1","b":""}
                        // yields the map {a=1}.
                        Iterator<String> archiveTags = allResponse.keys();
                        Map<String, String> archiveContent = new HashMap<String, String>();
                        while (archiveTags.hasNext()){
                            String archiveTag = archiveTags.next();
                            String archiveStr = allResponse.optString(archiveTag);
                            if(!TextUtils.isEmpty(archiveStr)) {
                                archiveContent.put(archiveTag, archiveStr);
                            }
                        }
                        if(queryArchiveCallBack != null) {
                            // && binds tighter than ||, so the single callback is chosen when the
                            // single tag was requested, or when the only surviving entry is the
                            // single tag. Example: tags "a,b" with the reply
                            // {"_SingleArchive_":"x"} gives onSingleArchiveFound("x"). Requesting
                            // the single tag when the reply lacks it gives
                            // onSingleArchiveFound(null). An empty reply for other tags gives
                            // onXXArchiveFound with an empty map rather than onFailed.
                            if(SINGLE_ARCHIVE.equals(tags) || archiveContent.size() == 1 && archiveContent.containsKey(SINGLE_ARCHIVE)) {
                                queryArchiveCallBack.onSingleArchiveFound(archiveContent.get(SINGLE_ARCHIVE));
                            } else {
                                queryArchiveCallBack.onXXArchiveFound(archiveContent);
                            }
                        }
                    } else {
                        if(queryArchiveCallBack != null) {
                            queryArchiveCallBack.onFailed("Failed, response has no archives! ");
                        }
                    }
                } catch (Exception e) {
                    DLog.e(e);
                    if(queryArchiveCallBack != null) {
                        queryArchiveCallBack.onFailed(e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    /**
     * 批量保存存档数据
     * @param archives 游戏存档
     * @param saveArchiveCallBack 更新存档回调
     */
    public static void save(Map<String, String> archives, final SaveArchiveCallBack saveArchiveCallBack) {
        // A null or empty map fails before the user check, so it is reported first even when
        // nobody is signed in, and no request is sent.
        if(archives == null || archives.size() == 0) {
            if (DLog.isDebug()) {
                DLog.e("[TaldeLix_GameArchive] http save game archive is null!");
            }
            if(saveArchiveCallBack != null) {
                saveArchiveCallBack.onFailed("Failed, game archive is null!");
            }
            return;
        }
        YFUser currentUser = YFUserAgent.getCurrentUser();
        if(currentUser == null) {
            if(DLog.isDebug()) {
                DLog.e("[TaldeLix_GameArchive] http save currentUser is null");
            }
            if(saveArchiveCallBack != null) {
                saveArchiveCallBack.onFailed("Failed, currentUser is null!");
            }
            return;
        }
        String requestContent = "";
        try {
            JSONObject requestBody = new JSONObject();
            // Archives are nested as a JSON object keyed by tag, alongside the same identity
            // fields that query sends.
            requestBody.put("archives", new JSONObject(archives));
            requestBody.put("userid", currentUser.getUserid());
            requestBody.put("bundleid", YFUserAgent.getPkg());
            requestBody.put("platform", "1");
            requestBody.put("action", "1"); // 1 save
            requestContent = requestBody.toString();
        } catch (JSONException e) {
            DLog.e(e);
            if(saveArchiveCallBack != null) {
                saveArchiveCallBack.onFailed("Failed, create requserBody error!");
            }
            return;
        }

        if(DLog.isDebug()) {
            DLog.d("[TaldeLix_GameArchive] http save requestContent=> " + requestContent);
        }

        // Signed the same way as query: SHA-1 over body, nonce, timestamp and SECRET, in that
        // order.
        String uuid = UUID.randomUUID().toString();
        String ts = String.valueOf(System.currentTimeMillis());
        String sign = SignTools.getSHA1(requestContent + uuid + ts + SECRET);

        if(DLog.isDebug()) {
            DLog.d("[TaldeLix_GameArchive] http save uuid=> " + uuid +"; ts=> " + ts + "; sign=> " + sign);
        }

        HashMap<String, String> headerParams = createHeaderParams(uuid, ts, sign);

        HttpUtils.post(HOST, headerParams, requestContent, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if(DLog.isDebug()) {
                    DLog.e(e);
                    DLog.e("[TaldeLix_GameArchive] http save onFailure=> " + e.getLocalizedMessage());
                }
                if(saveArchiveCallBack != null) {
                    // As in query, the message passed on may be null.
                    saveArchiveCallBack.onFailed(e.getLocalizedMessage());
                }
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The reply is only logged: onSuccess fires whenever the body converts to a
                    // string, whatever its content. A null body throws and lands in the catch as
                    // onFailed.
                    String responseContent = new String(response.responseContent, "utf-8");
                    if(DLog.isDebug()) {
                        DLog.d("[TaldeLix_GameArchive] http save responseContent=> " + responseContent);
                    }
                    if(saveArchiveCallBack != null) {
                        saveArchiveCallBack.onSuccess();
                    }
                } catch (Exception e) {
                    DLog.e(e);
                    if(saveArchiveCallBack != null) {
                        saveArchiveCallBack.onFailed(e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    /**
     * 删除游戏存档
     * @param tags 存档标签
     * @param delArchiveCallBack 删除存档回调
     */
    public static void del(String tags, final DelArchiveCallBack delArchiveCallBack) {
        // Same null-only user check as query. An empty tags string is sent as given, and
        // GameArchiveAgent uses it to delete every archive.
        YFUser currentUser = YFUserAgent.getCurrentUser();
        if(currentUser == null) {
            if(DLog.isDebug()) {
                DLog.e("[TaldeLix_GameArchive] http del currentUser is null");
            }
            if(delArchiveCallBack != null) {
                delArchiveCallBack.onFailed("Failed, currentUser is null!");
            }
            return;
        }
        String requestContent = "";
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("userid", currentUser.getUserid());
            requestBody.put("bundleid", YFUserAgent.getPkg());
            requestBody.put("platform", "1");
            requestBody.put("archiveTags", tags);
            requestBody.put("action", "-1"); // -1 del
            requestContent = requestBody.toString();
        } catch (JSONException e) {
            DLog.e(e);
            if(delArchiveCallBack != null) {
                delArchiveCallBack.onFailed("Failed, create requserBody error!");
            }
            return;
        }

        if(DLog.isDebug()) {
            DLog.d("[TaldeLix_GameArchive] http del requestContent=> " + requestContent);
        }

        // Same nonce, timestamp and signature scheme as query and save, over this body with its
        // action code.
        String uuid = UUID.randomUUID().toString();
        String ts = String.valueOf(System.currentTimeMillis());
        String sign = SignTools.getSHA1(requestContent + uuid + ts + SECRET);

        if(DLog.isDebug()) {
            DLog.d("[TaldeLix_GameArchive] http del uuid=> " + uuid +"; ts=> " + ts + "; sign=> " + sign);
        }

        HashMap<String, String> headerParams = createHeaderParams(uuid, ts, sign);

        HttpUtils.post(HOST, headerParams, requestContent, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if(DLog.isDebug()) {
                    DLog.e(e);
                    DLog.e("[TaldeLix_GameArchive] http del onFailure=> " + e.getLocalizedMessage());
                }
                if(delArchiveCallBack != null) {
                    delArchiveCallBack.onFailed(e.getLocalizedMessage());
                }
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // As in save, the reply is only logged, and any body that converts to a string
                    // counts as success.
                    String responseContent = new String(response.responseContent, "utf-8");
                    if(DLog.isDebug()) {
                        DLog.d("[TaldeLix_GameArchive] http del responseContent=> " + responseContent);
                    }
                    if(delArchiveCallBack != null) {
                        delArchiveCallBack.onSuccess();
                    }
                } catch (Exception e) {
                    DLog.e(e);
                    if(delArchiveCallBack != null) {
                        delArchiveCallBack.onFailed(e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    /**
     * Header names are shared by all three operations, and the version is fixed at 1.0. The nonce
     * and timestamp placed here are the exact values that were hashed into sign.
     */
    private static HashMap<String, String> createHeaderParams(String uuid, String ts, String sign) {
        HashMap<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("X-Storage-Nonce", uuid);
        headerParams.put("X-Storage-TS", ts);
        headerParams.put("X-Storage-SN", sign);
        headerParams.put("X-Storage-Ver", "1.0");
        return headerParams;
    }
}
