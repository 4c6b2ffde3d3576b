package com.valvovex.common.util;

import android.graphics.Color;

public class ColorUtils {
    /**
     * Fractions mixed in for each shade: negative ones towards white, positive ones towards
     * black, 0 the color itself, so the picked color sits in the middle of the row.
     */
    private static final float[] SHADE_STEPS = {-0.8f, -0.6f, -0.4f, -0.2f, 0f, 0.2f, 0.4f, 0.6f, 0.8f};

    /**
     * Shades of the color from lightest to darkest, the color itself included. Alpha is kept.
     */
    public static int[] getColorShades(int color) {
        int[] shades = new int[SHADE_STEPS.length];
        for (int i = 0; i < SHADE_STEPS.length; i++) {
            float step = SHADE_STEPS[i];
            int target = step < 0 ? 255 : 0;
            float amount = Math.abs(step);
            shades[i] = Color.argb(Color.alpha(color),
                    mix(Color.red(color), target, amount),
                    mix(Color.green(color), target, amount),
                    mix(Color.blue(color), target, amount));
        }
        return shades;
    }

    private static int mix(int channel, int target, float amount) {
        return Math.round(channel + (target - channel) * amount);
    }
}
