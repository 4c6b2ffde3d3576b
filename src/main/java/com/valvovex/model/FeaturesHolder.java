/*
 * Wraps one AdvancedFeatures value, exposed as a public mutable field.
 */
package com.valvovex.model;

import com.valvovex.pay.AdvancedFeatures;

public class FeaturesHolder {

    public AdvancedFeatures features;

    public FeaturesHolder(AdvancedFeatures features) {
        this.features = features;
    }
}
