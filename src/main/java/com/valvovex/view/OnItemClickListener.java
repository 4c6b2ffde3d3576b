package com.valvovex.view;

import android.view.View;

/**
 * RecyclerView中Item的点击事件
 */
public interface OnItemClickListener {

    /**
     * 单击事件
     *
     * @param view     点击的item view
     * @param position 点击的位置
     */
    void onItemClick(View view, int position);

    /**
     * 长按事件
     *
     * @param view     长按的ItemView
     * @param position 长按的位置
     * @return true已处理了此事件, false未处理
     */
    boolean onItemLongClick(View view, int position);
}
