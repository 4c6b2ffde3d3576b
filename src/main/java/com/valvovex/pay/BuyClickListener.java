/*
 * Forwards each click to the held BuyItemDialog's onBuyClick, passing the clicked view along.
 */
package com.valvovex.pay;

import android.view.View;

final class BuyClickListener implements View.OnClickListener {
  private final BuyItemDialog dialog;

  BuyClickListener(BuyItemDialog dialog) {
    this.dialog = dialog;
  }

  @Override public void onClick(View v) {
    dialog.onBuyClick(v);
  }
}
