/*
 * Activity that launches a billing IntentSender on behalf of a fragment and relays its result
 * back. launchForResult starts this activity from either a support or a platform fragment, packing
 * the request code and sender into extras. onCreate fires the sender with the same request code,
 * and onActivityResult copies a matching result onto this activity before finishing, so the
 * fragment receives it under its own request code.
 */
package com.valvovex.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

public class IabProxyActivity extends Activity {

  private int requestCode;

  public static void launchForResult(
      android.support.v4.app.Fragment fragment,
      int requestCode,
      IntentSender intentSender) {
    fragment.startActivityForResult(
        createIntent(fragment.getActivity(), requestCode, intentSender), requestCode);
  }

  public static void launchForResult(
      android.app.Fragment fragment,
      int requestCode,
      IntentSender intentSender) {
    fragment.startActivityForResult(
        createIntent(fragment.getActivity(), requestCode, intentSender), requestCode);
  }

  private static Intent createIntent(
      Activity activity,
      int requestCode,
      IntentSender intentSender) {
    Intent intent = new Intent(activity, IabProxyActivity.class);
    intent.putExtra("requestCode", requestCode);
    intent.putExtra("intentSender", intentSender);
    return intent;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    requestCode = intent.getIntExtra("requestCode", 10001);
    IntentSender intentSender = intent.getParcelableExtra("intentSender");

    try {
      // No fill-in intent data and zero flags; if sending fails, the activity finishes with result
      // code -1004 so the caller still gets a result.
      startIntentSenderForResult(intentSender, requestCode, new Intent(), 0, 0, 0);
    } catch (IntentSender.SendIntentException e) {
        e.printStackTrace();
      setResult(-1004);
      finish();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results for other request codes go to the default handling and leave this activity open.
    if (requestCode == this.requestCode) {
      setResult(resultCode, data);
      finish();
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
}
