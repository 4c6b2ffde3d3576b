/*
 * Wraps a list of package icon records that starts empty rather than null.
 */
package com.valvovex.server.entity;

import java.util.ArrayList;

public class IconList {
    public ArrayList<PackageIcon> packages = new ArrayList<>();
}
