/*
 * Forwards each click to the held BuyItemDialog's onExchangeClick, passing the clicked view along.
 */
package com.valvovex.pay;

import android.view.View;

final class ExchangeClickListener implements View.OnClickListener {
  private final BuyItemDialog dialog;

  ExchangeClickListener(BuyItemDialog dialog) {
    this.dialog = dialog;
  }

  @Override public void onClick(View v) {
    dialog.onExchangeClick(v);
  }
}
