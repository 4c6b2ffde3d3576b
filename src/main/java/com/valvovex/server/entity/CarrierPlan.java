/*
 * Plain data holder for a carrier plan: mcc and mnc codes, a config id, a MEID start and end pair,
 * and contact, dates and pay status kept as strings.
 */
package com.valvovex.server.entity;

public class CarrierPlan {
    public int id;
    public String name;
    public String mcc;
    public String mnc;
    public int configid;
    public String meidStart;
    public String meidEnd;
    public String country;
    public String title;
    public String email;
    public String addedDate;
    public String validDate;
    public String payStatus;
}
