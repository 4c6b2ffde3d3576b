package com.valvovex.view;

import com.android.launcher3.Launcher;
import com.android.launcher3.ee;

/**
 * Callbacks for a target that accepts launcher items dropped onto it.
 */
public interface LauncherDropCallback {

    /** 放下操作 */
    void onDrop(Launcher launcher, ee item);

    /** 是否可以放下 */
    boolean canDrop(ee item);

    /** 是否接收放下操作 */
    boolean isDropEnabled();
}
