/*
 * Holds only a data version string for a backup record.
 */
package com.valvovex.server.entity;

public class ChameleonBackupData {
    public String dataVersion;
}
