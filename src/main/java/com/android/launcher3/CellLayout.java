/*
 * Measures and draws one workspace page as a countX by countY grid of equal cells separated by
 * cell_gap. onMeasure works out the cell size from the space inside the padding and passes it to
 * the ShortcutAndWidgetContainer, which sizes and places the item views. onLayout puts that
 * container over the padded area. onDraw paints the theme background behind every cell using the
 * same cell size, so what it draws lines up with the items only after a measure pass.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valvovex.largelauncher.R;
import com.valvovex.theme.ThemeManager;

/**
 * One page of the workspace: the grid's cells, each drawn on the theme's workspace background.
 * The cells' views live in a ShortcutAndWidgetContainer that subclasses may replace.
 */
public class CellLayout extends ViewGroup {

    /**
     * The grid size comes from the process-wide profile when the page is built and stays fixed for
     * the life of the page.
     */
    private final int countX;
    private final int countY;
    private final int cellGap;
    private final Drawable cellBackground;
    private final ShortcutAndWidgetContainer shortcutsAndWidgets;
    private int cellWidth;
    private int cellHeight;

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        InvariantDeviceProfile grid = LauncherAppState.getInstance().getInvariantDeviceProfile();
        countX = grid.numColumns;
        countY = grid.numRows;
        cellGap = getResources().getDimensionPixelSize(R.dimen.cell_gap);
        cellBackground = ThemeManager.getInstance().getWorkspaceBackground();
        // A ViewGroup skips onDraw by default, so without this call the cell backgrounds would
        // never be painted.
        setWillNotDraw(false);
        // This factory runs inside the superclass constructor, before a subclass's own fields are
        // set, so an override must not use them.
        shortcutsAndWidgets = createShortcutAndWidgetContainer(context);
        addView(shortcutsAndWidgets);
    }

    /** Called once from the constructor. */
    protected ShortcutAndWidgetContainer createShortcutAndWidgetContainer(Context context) {
        return new ShortcutAndWidgetContainer(context);
    }

    /**
     * This returns 0 until the first measure.
     */
    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public void addViewToCellLayout(View child, LayoutParams lp) {
        shortcutsAndWidgets.addView(child, lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Cells share the space left after the padding and the gaps between cells.
        cellWidth = (width - getPaddingLeft() - getPaddingRight() - (countX - 1) * cellGap) / countX;
        // Integer division drops the remainder. Example: height 1000, no padding, 3 rows, gap 10
        // gives (1000 - 20) / 3 = 326, which leaves 2px unused at the bottom.
        cellHeight = (height - getPaddingTop() - getPaddingBottom() - (countY - 1) * cellGap) / countY;
        // Both gaps get the same cell_gap value.
        shortcutsAndWidgets.setCellDimensions(cellWidth, cellHeight, cellGap, cellGap, countX, countY);
        shortcutsAndWidgets.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Offsetting the container by the padding makes child positions relative to the padded
        // area, which matches the padding offset used in onDraw.
        shortcutsAndWidgets.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int x = 0; x < countX; x++) {
            for (int y = 0; y < countY; y++) {
                // Example: x = 2, cellWidth 300, gap 10, no padding gives left = 2 * 310 = 620.
                int left = getPaddingLeft() + x * (cellWidth + cellGap);
                int top = getPaddingTop() + y * (cellHeight + cellGap);
                // The same drawable is reused for every cell; only its bounds move before each
                // draw.
                cellBackground.setBounds(left, top, left + cellWidth, top + cellHeight);
                cellBackground.draw(canvas);
            }
        }
    }

    /** Where a view sits in the grid. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * cellX and cellY are the zero-based column and row of the top-left cell. The spans count
         * cells, so 1 means a single cell.
         */
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;
        /** Set by the cells that may be moved; no move is offered yet. */
        public boolean canReorder;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            // ShortcutAndWidgetContainer sizes each view from the spans, not from this width and
            // height.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }
    }
}
