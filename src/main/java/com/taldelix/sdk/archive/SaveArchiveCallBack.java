package com.taldelix.sdk.archive;

/**
 * 描述：保存存档回调接口
 */
public interface SaveArchiveCallBack {

    /**
     * 保存成功
     */
    void onSuccess();

    /**
     * 保存失败
     * @param msg 保存失败信息
     */
    void onFailed(String msg);
}
