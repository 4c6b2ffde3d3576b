/*
 * Pairs a data version string with a URL for a restore.
 */
package com.valvovex.server.entity;

public class ChameleonRestore {
    public String dataVersion;
    public String url;
}
