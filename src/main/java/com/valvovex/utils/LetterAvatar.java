/*
 * Builds a placeholder avatar from a name: it shows the name's first letter in a text view over a
 * solid colour. The colour is picked from a resource array by the name's hash, so the same name
 * always gets the same colour.
 */
package com.valvovex.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvovex.largelauncher.R;

public class LetterAvatar {
    private int[] colors;

    public LetterAvatar(Context context) {
        // The colour array is loaded once per instance and reused by every bind.
        colors = context.getResources().getIntArray(R.array.first_name_char_colors);
    }

    public void bindAvatar(ImageView imageView, TextView letterView, String name) {
        // Null and empty names both become "#", so charAt(0) below always has a character to read.
        if (TextUtils.isEmpty(name)) {
            name = "#";
        }
        char firstChar = Character.toUpperCase(name.charAt(0));
        if (!Character.isLetter(firstChar)) {
            firstChar = '#';
        }
        letterView.setVisibility(View.VISIBLE);
        letterView.setText(Character.toString(firstChar));

        // The hash can be negative, and Java's % keeps the sign. For example, a hash of -7 with 5
        // colours gives -7 % 5 = -2, and abs turns that into index 2.
        int colorIndex = Math.abs(name.hashCode() % colors.length);
        int color = colors[colorIndex];
        imageView.setImageDrawable(new ColorDrawable(color));
    }

}
