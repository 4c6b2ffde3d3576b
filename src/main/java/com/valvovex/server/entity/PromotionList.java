package com.valvovex.server.entity;

import java.util.ArrayList;

/**
 * The account's cooperation plans: promotion-code plans and device plans.
 */
public class PromotionList {
    public ArrayList<DistributorPlan> promotionPlans;
    public ArrayList<CarrierPlan> devicePlans;
}
