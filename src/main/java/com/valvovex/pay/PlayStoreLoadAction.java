package com.valvovex.pay;

/**
 * Passes each received rx.h, together with the captured helper, to AdvancedFeatures' Play Store
 * load step.
 */
final class PlayStoreLoadAction implements rx.b_2.a_2 {
  private final IabHelper inventory;

  PlayStoreLoadAction(IabHelper inventory) {
    this.inventory = inventory;
  }

  @Override public void call(Object s) {
    AdvancedFeatures._lambda$loadFromPlayStore$5$AdvancedFeatures(inventory, (rx.h) s);
  }
}
