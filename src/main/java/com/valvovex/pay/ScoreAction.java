/*
 * rx action that casts each emitted value to ProductScore and hands it to the held dialog's
 * onScoreLoaded.
 */
package com.valvovex.pay;

import com.valvovex.server.entity.ProductScore;

final class ScoreAction implements rx.functions.Action1 {
  private final BuyItemDialog dialog;

  ScoreAction(BuyItemDialog dialog) {
    this.dialog = dialog;
  }

  @Override public void call(Object score) {
    dialog.onScoreLoaded((ProductScore) score);
  }
}
