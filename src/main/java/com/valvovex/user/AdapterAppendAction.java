/*
 * Wraps TimelineAdapter.appendItems as an RxJava Action1, casting each emitted object to a list of
 * timeline items before appending it.
 */
package com.valvovex.user;

import java.util.List;

import rx.functions.Action1;

final class AdapterAppendAction implements Action1 {
  private final TimelineAdapter adapter;

  private AdapterAppendAction(TimelineAdapter adapter) {
    this.adapter = adapter;
  }

  static Action1 create(TimelineAdapter adapter) {
    return new AdapterAppendAction(adapter);
  }

  @Override
  public void call(Object t) {
    adapter.appendItems((List<TimelineItem>) t);
  }
}
