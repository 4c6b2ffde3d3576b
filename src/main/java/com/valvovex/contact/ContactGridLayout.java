package com.valvovex.contact;

import android.content.Context;

import com.android.launcher3.CellLayout;
import com.android.launcher3.ShortcutAndWidgetContainer;

/**
 * Grid layout that records which cells hold a contact view. occupancy is null until
 * setCellDimensions runs, so markOccupied must not be called before that.
 */
public class ContactGridLayout extends ShortcutAndWidgetContainer {
    /** 记录已使用的单元格 */
    private int[][] occupancy;
    public ContactGridLayout(Context context) {
        super(context);
    }

    // 初始化occupancy的空间
    @Override
    public void setCellDimensions(int cellWidth, int cellHeight, int widthGap, int heightGap, int countX, int countY) {
        super.setCellDimensions(cellWidth, cellHeight, widthGap, heightGap, countX, countY);
        // Indexed as [x][y], sized countX by countY.
        occupancy = new int[countX][countY];
        for(int i=0; i<countX; i++) {
            for(int j=0; j<countY; j++) {
                occupancy[i][j] = 0;
            }
        }
    }

    /**
     * 标记单元格为已使用
     */
    public void markOccupied(DeskTopContactView view) {
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams)view.getLayoutParams();
        // The layout params' cellX and cellY must lie inside the countX by countY grid given to
        // setCellDimensions, or the array access throws.
        occupancy[lp.cellX][lp.cellY] = 1;
    }
}
