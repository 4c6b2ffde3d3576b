package com.valvovex.server.entity;

import android.support.annotation.Keep;

/**
 * An image on a remote host, with its size in pixels. Read by Gson from a Hubii item's "Image"
 * object; url stays null when the feed names no image.
 */
@Keep
public class RemoteImage {
    public String url;
    public int width;
    public int height;
}
