/*
 * No-argument rx action that calls AdvancedFeatures.onRefreshEnded with the billing flag and
 * helper captured at construction.
 */
package com.valvovex.pay;

final class RefreshAction implements rx.functions.Action0 {
  private final boolean billing;
  private final IabHelper helper;

  RefreshAction(boolean billing, IabHelper helper) {
    this.billing = billing;
    this.helper = helper;
  }

  @Override public void call() {
    AdvancedFeatures.onRefreshEnded(billing, helper);
  }
}
