/*
 * Stateless singleton rx action that casts each error to Throwable and passes it to
 * AdvancedFeatures.logRefreshError.
 */
package com.valvovex.pay;

final class RefreshErrorAction implements rx.functions.Action1 {
  static final rx.functions.Action1 INSTANCE = new RefreshErrorAction();

  private RefreshErrorAction() {
  }

  @Override public void call(Object error) {
    AdvancedFeatures.logRefreshError((Throwable) error);
  }
}
