package com.valvovex.pay;

/**
 * Routes an inventory result to AdvancedFeatures, together with the captured rx.Subscriber.
 */
final class InventoryResultListener implements IabHelper.OnInventoryLoadedListener {
  private final rx.Subscriber subscriber;

  InventoryResultListener(rx.Subscriber subscriber) {
    this.subscriber = subscriber;
  }

  @Override public void onInventoryLoaded(IabResult iabResult, Inventory inventory) {
    AdvancedFeatures.onPlayStoreInventory(subscriber, iabResult, inventory);
  }
}
