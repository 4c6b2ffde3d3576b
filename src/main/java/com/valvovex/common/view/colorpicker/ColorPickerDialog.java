/*
 * Shows a grid of colors in an AlertDialog and passes the color the user taps both to the listener
 * given to setListener and to a target fragment that implements OnColorSelectedListener. Call
 * setup (or initArguments) before the fragment is created, because onCreate reads the title,
 * column count and swatch size from the arguments; updateColors sets the colors and the current
 * selection. onSaveInstanceState and onCreate carry the colors, swatch colors, selection and
 * swatch mode across recreation. When swatchesEnabled is true there are two levels: tapping a
 * swatch shows that color's shades, and back or the negative button returns to the swatches.
 */
package com.valvovex.common.view.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.valvovex.common.ResourceIds;
import com.valvovex.common.util.ColorUtils;
import com.valvovex.common.view.colorpicker.ColorPickerSwatch.OnColorSelectedListener;

/**
 * A dialog which takes in as input an array of colors and creates a palette allowing the user to
 * select a specific color swatch, which invokes a listener.
 * To handle when a color is selected, implement {@link OnColorSelectedListener}.
 */
public class ColorPickerDialog extends DialogFragment implements OnColorSelectedListener {

    /**
     * Built in onCreateDialog; the negative button passes it to onCancel.
     */
    protected AlertDialog dialog;
    private ColorPickerPalette palette;
    protected OnColorSelectedListener listener;

    protected int selectedColor;
    protected int[] colors = null;
    protected int[] swatchColors = null;
    protected int columns;
    protected int size;

    protected int titleId = ResourceIds.StringIds.color_picker_default_title;

    protected boolean swatchesEnabled = false;
    protected boolean showingSwatches = false;

    /**
     * The array the palette draws: swatchColors while showingSwatches is true, otherwise colors.
     */
    protected int[] displayColors = null;

    /**
     * Does nothing until onCreateDialog has created the palette and a color array exists, so calls
     * made earlier only update the fields.
     */
    private void updatePalette() {
        if (palette != null && displayColors != null) {
            palette.setColors(displayColors, selectedColor);
        }
    }

    /**
     * Stores the title, columns and size as arguments, then the colors and selection.
     */
    public void setup(int titleId, int[] colors, int selectedColor, int columns, int size) {
        initArguments(titleId, columns, size);
        updateColors(colors, selectedColor);
    }

    @Override
    public void onColorSelected(int color) {
        // In swatch mode a tap drills down instead of finishing: the tapped color's shades become
        // colors and are displayed, with no listener call and no dismiss.
        if (swatchesEnabled && showingSwatches) {
            showingSwatches = false;
            colors = ColorUtils.getColorShades(color);
            displayColors = colors;
            updatePalette();
            return;
        }

        if (listener != null) {
            listener.onColorSelected(color);
        }

        // Runs in addition to the listener field, so both can receive the same color.
        if (getTargetFragment() instanceof OnColorSelectedListener) {
            final OnColorSelectedListener listener = (OnColorSelectedListener) getTargetFragment();
            listener.onColorSelected(color);
        }

        if (color != selectedColor) {
            selectedColor = color;
            // Redraw palette to show checkmark on newly selected color before dismissing.
            palette.setColors(colors, selectedColor);
        }
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Back, or the negative button, first returns from shades to the swatch level. Only a
        // second one dismisses. At the shades both call this directly, as a cancel always
        // dismisses the dialog.
        if (swatchesEnabled && !showingSwatches) {
            showingSwatches = true;
            displayColors = swatchColors;
            updatePalette();
        } else {
            dialogInterface.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, columns and size stay 0.
        if (getArguments() != null) {
            titleId = getArguments().getInt("title_id");
            columns = getArguments().getInt("columns");
            size = getArguments().getInt("size");
        }

        // Restored values replace anything updateColors set before recreation.
        if (savedInstanceState != null) {
            colors = savedInstanceState.getIntArray("colors");
            swatchColors = savedInstanceState.getIntArray("swatch_colors");
            selectedColor = savedInstanceState.getInt("selected_color");
            showingSwatches = savedInstanceState.getBoolean("isShowing_swatches");
        }

        // Chooses the array again from the restored mode, because displayColors itself is not
        // saved.
        displayColors = showingSwatches ? swatchColors : colors;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(ResourceIds.LayoutIds.dialog_color_picker, null);
        palette = (ColorPickerPalette) view.findViewById(ResourceIds.ViewIds.color_picker);
        // Passing this routes every swatch tap to onColorSelected.
        palette.init(size, columns, this);
        view.findViewById(ResourceIds.ViewIds.negative_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onCancel rather than dismissing, so at the shades level the button
                // steps back to the swatches.
                onCancel(dialog);
            }
        });

        // Colors set before the dialog was created are drawn now; otherwise a later updateColors
        // draws them.
        if (displayColors != null) {
            showPalette();
        }

        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(titleId)
                .setView(view)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                        // Back at the shades is taken here, so the dialog is not cancelled.
                        if (keyCode != KeyEvent.KEYCODE_BACK || !swatchesEnabled || showingSwatches) {
                            // Returning false leaves the key to default handling, which cancels
                            // the dialog, reaches onCancel and dismisses.
                            return false;
                        }
                        // ACTION_DOWN is consumed too, but only ACTION_UP acts, so one press steps
                        // back exactly one level.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            onCancel(d);
                        }
                        return true;
                    }
                })
                .create();

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The title, columns and size are not saved here because they live in the arguments.
        outState.putIntArray("colors", colors);
        outState.putInt("selected_color", selectedColor);
        outState.putIntArray("swatch_colors", swatchColors);
        outState.putBoolean("isShowing_swatches", showingSwatches);
    }

    public void initArguments(int titleId, int columns, int size) {
        Bundle args = new Bundle();
        // A titleId of 0 falls back to the default title.
        args.putInt("title_id", titleId == 0 ? ResourceIds.StringIds.color_picker_default_title : titleId);
        args.putInt("columns", columns);
        args.putInt("size", size);

        setArguments(args);
    }

    public void updateColors(int[] colors, int selectedColor) {
        // Compares the array reference, not its contents: passing the same array again with the
        // same selection changes nothing, even if its values were edited.
        if (this.colors != colors || this.selectedColor != selectedColor) {
            this.colors = colors;
            this.selectedColor = selectedColor;
            // New colors always start at the shades level, not the swatches.
            showingSwatches = false;
            displayColors = this.colors;
            updatePalette();
        }
    }

    /**
     * Sets an additional listener notified when a color is selected.
     */
    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Refreshes the palette and makes it visible.
     */
    public void showPalette() {
        if (palette != null) {
            updatePalette();
            palette.setVisibility(View.VISIBLE);
        }
    }
}
