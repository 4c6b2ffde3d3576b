package com.valvovex.pay;

/**
 * Routes an inventory result to AdvancedFeatures, together with the captured rx.Subscriber.
 */
final class InventoryResultListener implements IabHelper.OnInventoryLoadedListener {
  private final rx.Subscriber result;

  InventoryResultListener(rx.Subscriber result) {
    this.result = result;
  }

  @Override public void onInventoryLoaded(IabResult iabResult, Inventory inventory) {
    AdvancedFeatures.onPlayStoreInventory(result, iabResult, inventory);
  }
}
