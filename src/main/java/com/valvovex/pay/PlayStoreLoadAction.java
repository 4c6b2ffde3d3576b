package com.valvovex.pay;

/**
 * Passes each received rx.Subscriber, together with the captured helper, to AdvancedFeatures' Play Store
 * load step.
 */
final class PlayStoreLoadAction implements rx.Observable.OnSubscribe {
  private final IabHelper inventory;

  PlayStoreLoadAction(IabHelper inventory) {
    this.inventory = inventory;
  }

  @Override public void call(Object s) {
    AdvancedFeatures.startPlayStoreLoad(inventory, (rx.Subscriber) s);
  }
}
