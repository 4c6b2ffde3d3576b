/*
 * Hands each dismissal, with the dismissed dialog interface, to BuyItemDialog.onDismissed for
 * subscription cleanup.
 */
package com.valvovex.pay;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
  private final BuyItemDialog dialog;

  DismissListener(BuyItemDialog dialog) {
    this.dialog = dialog;
  }

  @Override public void onDismiss(DialogInterface dialog) {
    this.dialog.onDismissed(dialog);
  }
}
