package com.android.launcher3;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One item of the home screen: where it sits (page, cell and span) and what it is. Rows of the
 * launcher database's favorites table; app items also carry their intent, title and icon.
 */
public class ItemInfo {

    /** The only container: the workspace pages. */
    public static final long CONTAINER_DESKTOP = -100;

    public static final int ITEM_TYPE_APPLICATION = 0;
    public static final int ITEM_TYPE_DATE = 1;
    public static final int ITEM_TYPE_SOS = 2;
    public static final int ITEM_TYPE_QUICK_CONTACT = 3;

    public long id;
    public int itemType;
    public long container = CONTAINER_DESKTOP;
    public long screenId;
    public int cellX;
    public int cellY;
    public int spanX = 1;
    public int spanY = 1;

    /** Set for applications only. */
    public Intent intent;
    public CharSequence title;
    public Drawable icon;
}
