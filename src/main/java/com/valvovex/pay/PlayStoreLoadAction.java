package com.valvovex.pay;

/**
 * Passes each received rx.Subscriber, together with the captured helper, to AdvancedFeatures' Play Store
 * load step.
 */
final class PlayStoreLoadAction implements rx.Observable.OnSubscribe {
  private final IabHelper helper;

  PlayStoreLoadAction(IabHelper helper) {
    this.helper = helper;
  }

  @Override public void call(Object subscriber) {
    AdvancedFeatures.startPlayStoreLoad(helper, (rx.Subscriber) subscriber);
  }
}
