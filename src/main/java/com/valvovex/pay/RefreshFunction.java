package com.valvovex.pay;

import java.util.Set;

/**
 * Stateless singleton that hands an Inventory and a Set to AdvancedFeatures' refresh step.
 */
final class RefreshFunction implements rx.b.f {
  static final rx.b.f INSTANCE = new RefreshFunction();

  private RefreshFunction() {
  }

  @Override public Object a (Object s, Object set) {
    return AdvancedFeatures._lambda$refresh$1$AdvancedFeatures((Inventory) s, (Set) set);
  }
}
