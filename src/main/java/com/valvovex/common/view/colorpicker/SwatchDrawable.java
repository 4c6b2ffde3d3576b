package com.valvovex.common.view.colorpicker;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * A layer drawable tinted with a swatch color, which is darkened while the drawable
 * is pressed or focused.
 */
public class SwatchDrawable extends LayerDrawable {

    /**
     * Tint applied over every layer; the layers' own alpha keeps their shape.
     */
    private int color;

    public SwatchDrawable(Drawable[] layers, int color) {
        super(layers);

        this.color = color;
    }

    /**
     * Darken the color, so a pressed state can be displayed.
     */
    private int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales the HSV value (brightness) to 70%, so 1.0 becomes 0.7 and 0.5 becomes 0.35. Hue
        // and saturation are kept, and HSVToColor(float[]) returns full alpha.
        hsv[2] *= 0.7f; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }

    /**
     * Respond to changes in the state of the drawable.  In this case, we change
     * the color filter if the state includes {@link android.R.attr#state_pressed}
     * or {@link android.R.attr#state_focused}.
     *
     * @param stateSet The new set of states that have been applied to this view.
     * @return If the new states caused the drawable to change its display, true
     * is returned.
     */
    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean pressedStateSet = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_pressed
                    || state == android.R.attr.state_focused) {
                pressedStateSet = true;
            }
        }
        if (pressedStateSet) {
            // SRC_ATOP paints the tint only where the layers are drawn, keeping the swatch shape.
            // Pressed or focused uses the darkened tint.
            super.setColorFilter(darkenColor(color), PorterDuff.Mode.SRC_ATOP);
        } else {
            super.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        // The filter is replaced on every state change, so leaving the pressed state restores the
        // plain tint.
        return super.onStateChange(stateSet);
    }

    /**
     * Indicate that this drawable is stateful.
     *
     * @return If the drawable changes its display based on states, this method
     * should return true.  This method can be called before the state changes,
     * to determine whether this drawable can change its display based on states.
     */
    @Override
    public boolean isStateful() {
        // Without true, state changes would not reach onStateChange.
        return true;
    }

}
