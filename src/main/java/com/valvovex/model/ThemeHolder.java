/*
 * Wraps one ThemeInfo value, exposed as a public mutable field.
 */
package com.valvovex.model;

import com.valvovex.theme.ThemeInfo;

public class ThemeHolder {

    public ThemeInfo theme;

    public ThemeHolder(ThemeInfo theme) {
        this.theme = theme;
    }
}
