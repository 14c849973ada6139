package com.taldelix.sdk.archive;

import java.util.Map;

/**
 * 描述：查询用户存档回调接口
 */
public abstract class QueryArchiveCallBack{

    /**
     * 查找单个指定存档
     * @param gameArchive 单个游戏存档
     */
    public void onSingleArchiveFound(String gameArchive) {}

    /**
     * 查找多个指定存档
     * @param xxArchive 多个游戏存档
     */
    public void onXXArchiveFound(Map<String, String> xxArchive) {}

    /**
     * 查找存档失败
     * @param msg 查找存档失败信息
     */
    public abstract void onFailed(String msg);
}
