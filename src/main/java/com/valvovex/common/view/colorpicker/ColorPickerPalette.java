package com.valvovex.common.view.colorpicker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.valvovex.common.ResourceIds;

/**
 * This class represents the view for a grid of selectable colors, laid out in rows of
 * {@link #columns} swatches. The colors shown are passed to the view via
 * {@link #setColors(int[], int)}.
 */
public class ColorPickerPalette extends TableLayout {

    public ColorPickerSwatch.OnColorSelectedListener onColorSelectedListener;

    private int swatchSize;
    private int swatchMargins;
    private int columns;

    private String swatchDescription;
    private String selectedDescription;

    public ColorPickerPalette(Context context) {
        super(context);
    }

    public ColorPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a View to a {@link TableRow}. Views of even rows are appended, views of
     * odd rows are inserted at the start, so odd rows are filled from right to left.
     *
     * @param row         TableRow to add the View.
     * @param swatch      View to add to the TableRow.
     * @param rowNumber   Index of the row.
     */
    private void addSwatchToRow(TableRow row, View swatch, int rowNumber) {
        // Even rows fill left to right, while odd rows insert at index 0, so rows snake back and
        // forth. Placeholders also pass through here, which puts the padding of an odd last row on
        // the left.
        if (rowNumber % 2 == 0) {
            row.addView(swatch);
        } else {
            row.addView(swatch, 0);
        }
    }

    /**
     * Used to create a placeholder for an item that does not contain a color swatch.
     */
    private ImageView createPlaceholder() {
        ImageView empty = new ImageView(getContext());
        TableRow.LayoutParams params = new TableRow.LayoutParams(swatchSize, swatchSize);
        params.setMargins(swatchMargins, swatchMargins, swatchMargins, swatchMargins);
        empty.setLayoutParams(params);
        return empty;
    }

    /**
     * Used to create a color swatch.
     */
    private ColorPickerSwatch createSwatch(int color, int selectedColor) {
        ColorPickerSwatch swatch = new ColorPickerSwatch(getContext(), color,
                color == selectedColor, onColorSelectedListener);
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                swatchSize, swatchSize);
        params.setMargins(swatchMargins, swatchMargins, swatchMargins, swatchMargins);
        swatch.setLayoutParams(params);
        return swatch;
    }

    private TableRow createRow() {
        TableRow row = new TableRow(getContext());
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * Sets a Content Description for a color swatch.<p/> If the color swatch is
     * selected, then a different Content Description is set.
     */
    private void setSwatchDescription(int rowNumber, int index, int rowElements,
                                      boolean selected, View swatch) {
        // j is the 1-based position counted left to right across the grid. On odd rows the first
        // swatch added ends up rightmost. With 4 columns on row 1, the swatch added first
        // (rowElements=0) gets j = 2*4 - 0 = 8 and the next gets 7.
        int j;
        if (rowNumber % 2 == 0) {
            j = index;
        } else {
            j = (rowNumber + 1) * columns - rowElements;
        }

        String description;
        // Both description strings must take one integer argument, and they are null until init
        // runs.
        if (selected) {
            description = String.format(selectedDescription, j);
        } else {
            description = String.format(swatchDescription, j);
        }

        swatch.setContentDescription(description);
    }

    /**
     * Populates the palette with color swatches.<br>
     * This method adds rows with a maximum of {@link #columns} columns.
     *
     * @param colors        Colors to be shown in the palette.
     * @param selectedColor The color in colors that is going to be selected.
     */
    public void setColors(int[] colors, int selectedColor) {
        // A null array keeps the current swatches.
        if (colors == null) {
            return;
        }

        // Clears earlier rows so repeated calls replace the grid instead of adding to it.
        removeAllViews();

        TableRow row = createRow();
        int i = 0;
        int rows = 0;
        int columnsInRow = 0;

        for (int color : colors) {
            // i is 1-based, so the first color is number 1.
            i++;

            View colorSwatch = createSwatch(color, selectedColor);
            setSwatchDescription(rows, i, columnsInRow, color == selectedColor, colorSwatch);
            addSwatchToRow(row, colorSwatch, rows);
            columnsInRow++;

            // A row is added only once it holds columns swatches, so columns must be positive,
            // which init sets. An empty array adds no rows.
            if (columnsInRow == columns) {
                addView(row);
                row = createRow();
                columnsInRow = 0;
                rows++;
            }
        }

        // Create blank views to fill the row if the last row has not been filled.
        if (columnsInRow > 0) {
            // Pads with placeholders of the same size and margins so every row has the same cell
            // count and the columns stay aligned.
            while (columnsInRow != columns) {
                addSwatchToRow(row, createPlaceholder(), rows);
                columnsInRow++;
            }

            addView(row);
        }
    }

    /**
     * Sets up the swatch size, the number of columns and the
     * {@link ColorPickerSwatch.OnColorSelectedListener} to be called when a color is selected.
     *
     * @param listener Listener to use.
     */
    public void init(int size, int columns, ColorPickerSwatch.OnColorSelectedListener listener) {
        // Must run before setColors, which reads every field set here.
        this.columns = columns;

        // Any size other than 1 falls back to the small dimensions.
        Resources res = getResources();
        // size 1 selects the large swatches
        if (size == 1) {
            swatchSize = res.getDimensionPixelSize(ResourceIds.DimenIds.color_swatch_large);
            swatchMargins = res.getDimensionPixelSize(ResourceIds.DimenIds.color_swatch_margins_large);
        } else {
            swatchSize = res.getDimensionPixelSize(ResourceIds.DimenIds.color_swatch_small);
            swatchMargins = res.getDimensionPixelSize(ResourceIds.DimenIds.color_swatch_margins_small);
        }

        this.onColorSelectedListener = listener;
        swatchDescription = res.getString(ResourceIds.StringIds.color_swatch_description);
        selectedDescription = res.getString(ResourceIds.StringIds.color_swatch_description_selected);
    }
}
