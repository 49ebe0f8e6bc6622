package com.vellatra.enterprise.interfaces;

/**
 * 登录页面与宿主之间的回调
 */
public interface OnLoginListener {
    /**
     * 登录完成
     */
    void onFinish();

    /**
     * 显示加载
     */
    void show();

    /**
     * 关闭加载
     */
    void onDismiss();
}
