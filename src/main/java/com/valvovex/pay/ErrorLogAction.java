/*
 * Stateless singleton rx error handler that casts each error to Throwable and logs it through
 * BuyItemDialog.
 */
package com.valvovex.pay;

final class ErrorLogAction implements rx.functions.Action1 {
  static final rx.functions.Action1 INSTANCE = new ErrorLogAction();

  private ErrorLogAction() {
  }

  @Override public void call(Object error) {
    BuyItemDialog.logError((Throwable) error);
  }
}
