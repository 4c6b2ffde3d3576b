/*
 * Stateless singleton rx function that casts its two inputs to Inventory and Set and returns
 * AdvancedFeatures.ownedSkus of them.
 */
package com.valvovex.pay;

import java.util.Set;

final class RefreshFunction implements rx.functions.Func2 {
  static final rx.functions.Func2 INSTANCE = new RefreshFunction();

  private RefreshFunction() {
  }

  @Override public Object call(Object inventory, Object skus) {
    return AdvancedFeatures.ownedSkus((Inventory) inventory, (Set) skus);
  }
}
