package com.valvovex.pay;

/**
 * Routes the finished setup to AdvancedFeatures, together with the captured rx.Subscriber and helper.
 */
final class PlayStoreResultListener implements IabHelper.OnIabSetupFinishedListener {
  private final rx.Subscriber result;
  private final IabHelper inventory;

  PlayStoreResultListener(rx.Subscriber result, IabHelper inventory) {
    this.result = result;
    this.inventory = inventory;
  }

  @Override public void onIabSetupFinished(IabResult iabResult) {
    AdvancedFeatures.onPlayStoreSetup(result, inventory, iabResult);
  }
}
