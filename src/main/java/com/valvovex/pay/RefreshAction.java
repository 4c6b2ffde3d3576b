package com.valvovex.pay;

/**
 * Forwards to AdvancedFeatures' refresh step with the captured flag and helper.
 */
final class RefreshAction implements rx.functions.Action0 {
  private final boolean refresh;
  private final IabHelper features;

  RefreshAction(boolean refresh, IabHelper features) {
    this.refresh = refresh;
    this.features = features;
  }

  @Override public void call() {
    AdvancedFeatures.onRefreshEnded(refresh, features);
  }
}
