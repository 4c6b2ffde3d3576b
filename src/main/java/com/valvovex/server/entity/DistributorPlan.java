/*
 * Plain data holder for a distributor plan: a code, a config id, valid and total counts, and dates
 * and pay status kept as strings.
 */
package com.valvovex.server.entity;

public class DistributorPlan {
    public int id;
    public String name;
    public String code;
    public int configId;
    public String email;
    public int validNum;
    public int totalNum;
    public String country;
    public String title;
    public String addedDate;
    public String validDate;
    public String payStatus;
}
