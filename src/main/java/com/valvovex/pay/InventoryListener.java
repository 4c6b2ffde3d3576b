/*
 * Passes the helper's inventory result and inventory unchanged to the held dialog's
 * onInventoryLoaded.
 */
package com.valvovex.pay;

final class InventoryListener implements IabHelper.OnInventoryLoadedListener {
  private final BuyItemDialog dialog;

  InventoryListener(BuyItemDialog dialog) {
    this.dialog = dialog;
  }

  @Override public void onInventoryLoaded(IabResult iabResult, Inventory inventory) {
    dialog.onInventoryLoaded(iabResult, inventory);
  }
}
