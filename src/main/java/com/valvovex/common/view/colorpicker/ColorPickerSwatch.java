/*
 * Shows one color in the palette as a FrameLayout inflated from a layout that holds a swatch image
 * and a checkmark image. The swatch is painted with a SwatchDrawable tinted with the color, the
 * checkmark is visible only when the swatch is built as checked, and a click reports the color to
 * the listener.
 */
package com.valvovex.common.view.colorpicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valvovex.common.ResourceIds;

/**
 * A {@link FrameLayout} that contains a swatch of a color from {@link ColorPickerDialog}.
 */
public class ColorPickerSwatch extends FrameLayout implements View.OnClickListener {

    private ImageView swatchView;
    private ImageView checkmarkView;
    private int color;
    private OnColorSelectedListener listener;

    public ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener) {
        super(context);
        this.color = color;
        this.listener = listener;

        // Inflates into this layout, so both image views found below are its children.
        LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.view_color_picker_swatch, this);
        swatchView = (ImageView) findViewById(ResourceIds.ViewIds.color_picker_swatch);
        checkmarkView = (ImageView) findViewById(ResourceIds.ViewIds.color_picker_checkmark);
        setColor(color);
        setChecked(checked);

        setOnClickListener(this);
    }

    private void setChecked(boolean checked) {
        if (checked) {
            checkmarkView.setVisibility(View.VISIBLE);
        } else {
            // GONE hides the checkmark on every swatch that is not the selected one.
            checkmarkView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // With a null listener a click does nothing.
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }

    protected void setColor(int color) {
        // A single layer holding the swatch drawable; SwatchDrawable tints it with the color and
        // darkens it while pressed or focused.
        Drawable[] colorDrawable = new Drawable[]{
                ContextCompat.getDrawable(getContext(), ResourceIds.DrawableIds.color_picker_swatch)
        };

        swatchView.setImageDrawable(new SwatchDrawable(colorDrawable, color));
    }

    /**
     * ColorPickerDialog implements this and receives every swatch tap.
     */
    public interface OnColorSelectedListener {

        /**
         * Called when a specific color has been selected.
         */
        void onColorSelected(int color);
    }

}
