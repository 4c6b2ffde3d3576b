/*
 * A CellLayout whose children are held in a ContactGridLayout instead of the default container.
 */
package com.valvovex.contact;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.CellLayout;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.valvovex.common.util.LogUtil;

/**
 * A CellLayout whose override of createShortcutAndWidgetContainer returns a new ContactGridLayout
 * built with the given context.
 */
public class ContactCellLayout extends CellLayout {

    public ContactCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LogUtil.debug("ContactCellLayout", "Create");
    }

    public ContactCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected ShortcutAndWidgetContainer createShortcutAndWidgetContainer(Context context) {
        // The superclass calls this to obtain its container for shortcuts and widgets.
        return new ContactGridLayout(context);
    }

}
