package com.albetor.sdk.request;

/**
 * 请求结果回调
 *
 */
public interface ResultCallback {

    /**
     * 请求成功回调
     * @param msg
     */
    public void onSuccess(String msg);

    /**
     * 请求失败回调
     * @param msg 请求失败原因
     */
    public void onFailure(String msg);
}
