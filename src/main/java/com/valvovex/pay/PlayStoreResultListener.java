package com.valvovex.pay;

/**
 * Routes a finished purchase to AdvancedFeatures, together with the captured rx.Subscriber and helper.
 */
final class PlayStoreResultListener implements IabHelper.OnPurchaseFinishedListener {
  private final rx.Subscriber result;
  private final IabHelper inventory;

  PlayStoreResultListener(rx.Subscriber result, IabHelper inventory) {
    this.result = result;
    this.inventory = inventory;
  }

  @Override public void onPurchaseFinished(IabResult iabResult) {
    AdvancedFeatures._lambda$null$4$AdvancedFeatures(result, inventory, iabResult);
  }
}
