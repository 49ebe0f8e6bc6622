package com.vellatra.enterprise.interfaces;

/**
 * 侧滑菜单按钮点击
 */
public interface OnScrollItemClickListener<T> {
    /**
     * 删除
     */
    void onDelete(T data, int position);

    /**
     * 下架
     */
    void onDown(T data, int position);
}
