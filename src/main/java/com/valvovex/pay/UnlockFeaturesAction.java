/*
 * rx action that casts each emitted value to a Set and passes it to the held AdvancedFeatures'
 * unlockFeatures.
 */
package com.valvovex.pay;

import java.util.Set;

final class UnlockFeaturesAction implements rx.functions.Action1 {
  private final AdvancedFeatures features;

  UnlockFeaturesAction(AdvancedFeatures features) {
    this.features = features;
  }

  @Override public void call(Object skus) {
    features.unlockFeatures((Set) skus);
  }
}
