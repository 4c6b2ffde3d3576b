package com.valvovex.user;

import java.util.List;

import rx.b.b_2;

/**
 * Passes each emitted page to adapter.appendItems, casting it unchecked to List<TimelineItem>.
 */
final class AdapterAppendAction implements b_2 {
  private final TimelineAdapter adapter;

  private AdapterAppendAction(TimelineAdapter adapter) {
    this.adapter = adapter;
  }

  static b_2 create(TimelineAdapter adapter) {
    return new AdapterAppendAction(adapter);
  }

  @Override
  public void call(Object t) {
    adapter.appendItems((List<TimelineItem>) t);
  }
}
