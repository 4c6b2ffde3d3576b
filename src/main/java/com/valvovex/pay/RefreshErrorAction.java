package com.valvovex.pay;

/**
 * Stateless singleton that passes refresh errors to AdvancedFeatures. The cast expects a
 * Throwable.
 */
final class RefreshErrorAction implements rx.b.b_2 {
  static final rx.b.b_2 INSTANCE = new RefreshErrorAction();

  private RefreshErrorAction() {
  }

  @Override public void call(Object s) {
    AdvancedFeatures._lambda$refresh$2$AdvancedFeatures((Throwable) s);
  }
}
