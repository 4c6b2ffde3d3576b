/*
 * Callbacks for a drop target: whether drops are accepted, whether an item fits, and the drop
 * itself.
 */
package com.valvovex.view;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;

public interface LauncherDropCallback {

    /** 放下操作 */
    void onDrop(Launcher launcher, ItemInfo item);

    /** 是否可以放下 */
    boolean canDrop(ItemInfo item);

    /** 是否接收放下操作 */
    boolean isDropEnabled();
}
