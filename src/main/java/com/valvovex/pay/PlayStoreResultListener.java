package com.valvovex.pay;

/**
 * Routes the finished setup to AdvancedFeatures, together with the captured rx.Subscriber and helper.
 */
final class PlayStoreResultListener implements IabHelper.OnIabSetupFinishedListener {
  private final rx.Subscriber subscriber;
  private final IabHelper helper;

  PlayStoreResultListener(rx.Subscriber subscriber, IabHelper helper) {
    this.subscriber = subscriber;
    this.helper = helper;
  }

  @Override public void onIabSetupFinished(IabResult iabResult) {
    AdvancedFeatures.onPlayStoreSetup(subscriber, helper, iabResult);
  }
}
