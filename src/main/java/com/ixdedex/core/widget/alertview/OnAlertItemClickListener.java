package com.ixdedex.core.widget.alertview;

/**
 * AlertView 的按钮点击：position 按 destructive、others 的顺序从 0 开始，取消为 -1
 */
public interface OnAlertItemClickListener {
    void onItemClick(Object o, int position);
}
