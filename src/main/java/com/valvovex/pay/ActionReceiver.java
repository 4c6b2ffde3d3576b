/*
 * Broadcast receiver that ignores the intent's contents and forwards every broadcast to an
 * optional callback; with a null callback, broadcasts are silently dropped.
 */
package com.valvovex.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActionReceiver extends BroadcastReceiver {
  private final Callback callback;

  public ActionReceiver(Callback callback) {
    this.callback = callback;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (callback != null) {
      callback.onAction();
    }
  }

  public interface Callback {
    void onAction();
  }
}
