/*
 * Implementers handle both tap and long press, given the view and position.
 */
package com.vellatra.enterprise.interfaces;

import android.view.View;

/**
 * 列表项点击
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
