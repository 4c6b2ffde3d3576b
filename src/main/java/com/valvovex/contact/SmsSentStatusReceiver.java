/*
 * Shows a toast for the outcome of a broadcast carrying the MESSAGE_SENT action, using texts taken
 * from the intent's extras.
 */
package com.valvovex.contact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valvovex.view.ToastHelper;

public class SmsSentStatusReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals("com.valvovex.sos.MESSAGE_SENT")) {
      boolean showMessage = intent.getBooleanExtra("SHOW_MESSAGE", false);
      // Nothing is shown unless the sender set SHOW_MESSAGE to true.
      if (!showMessage) return;
      // The result code set by the broadcast's sender picks the text: RESULT_OK uses
      // SUCCESS_MESSAGE and any other code uses FAIL_MESSAGE. A missing or empty text shows
      // nothing.
      switch (getResultCode()) {
        case Activity.RESULT_OK:
          String successMessage = intent.getStringExtra("SUCCESS_MESSAGE");
          if (!TextUtils.isEmpty(successMessage)) {
            ToastHelper.getInstance().show(successMessage, context);
          }
          break;
        default:
          String failMessage = intent.getStringExtra("FAIL_MESSAGE");
          if (!TextUtils.isEmpty(failMessage)) {
            ToastHelper.getInstance().show(failMessage, context);
          }
          break;
      }
    }
  }

}
