package com.taldelix.sdk.archive;

/**
 * 描述：删除用户存档回调接口
 */
public interface DelArchiveCallBack {

    /**
     * 删除成功
     */
    void onSuccess();

    /**
     * 删除失败
     *
     * @param msg 删除失败信息
     */
    void onFailed(String msg);
}
