/*
 * Gson model of one package's icons. The JSON key "package" maps to packageName because package is
 * a Java keyword. Icon sizes and dimensions stay as strings.
 */
package com.valvovex.server.entity;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class PackageIcon {
    @Expose
    @SerializedName("package")
    public String packageName;
    public int id;
    public ArrayList<Icon> icons = new ArrayList<>();

    @Keep
    public static class Icon {
        public String path;
        public String extension;
        public String size;
        public String width;
        public String height;
    }
}
