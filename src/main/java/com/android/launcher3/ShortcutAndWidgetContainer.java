/*
 * Sizes and places each child over the cells named by its CellLayout.LayoutParams, using the cell
 * size and gaps that CellLayout passes to setCellDimensions before every measure. A child covers
 * its cells plus the gaps between them, and positions are relative to this container's top-left
 * corner.
 */
package com.android.launcher3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The child of a CellLayout that holds its cells' views and lays each one out over the cells its
 * CellLayout.LayoutParams name.
 */
public class ShortcutAndWidgetContainer extends ViewGroup {

    /**
     * These are all zero until setCellDimensions runs.
     */
    private int cellWidth;
    private int cellHeight;
    private int widthGap;
    private int heightGap;

    public ShortcutAndWidgetContainer(Context context) {
        super(context);
    }

    /** countX and countY give the grid's size to subclasses that keep track of its cells. */
    public void setCellDimensions(int cellWidth, int cellHeight, int widthGap, int heightGap, int countX, int countY) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.widthGap = widthGap;
        this.heightGap = heightGap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            // Example: a span of 2 with cellWidth 300 and gap 10 gives 2 * 310 - 10 = 610, which
            // is two cells and the one gap between them.
            child.measure(MeasureSpec.makeMeasureSpec(lp.cellHSpan * (cellWidth + widthGap) - widthGap, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.cellVSpan * (cellHeight + heightGap) - heightGap, MeasureSpec.EXACTLY));
        }
        // The container takes exactly the size it is given; CellLayout passes EXACTLY specs for
        // its padded area.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            // Example: cellX 1 with cellWidth 300 and gap 10 starts at x = 310.
            int x = lp.cellX * (cellWidth + widthGap);
            int y = lp.cellY * (cellHeight + heightGap);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
