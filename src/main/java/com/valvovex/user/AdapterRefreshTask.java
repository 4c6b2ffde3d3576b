package com.valvovex.user;

/**
 * Wraps an adapter so that running this task calls its notifyDataSetChanged().
 */
final class AdapterRefreshTask implements Runnable {
  private final ShoppingMallFragment.MyAdapter adapter;

  private AdapterRefreshTask(ShoppingMallFragment.MyAdapter adapter) {
    this.adapter = adapter;
  }

  static Runnable create(ShoppingMallFragment.MyAdapter adapter) {
    return new AdapterRefreshTask(adapter);
  }

  @Override
  public void run() {
    adapter.notifyDataSetChanged();
  }
}
