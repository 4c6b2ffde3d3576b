package com.valvovex.user;

import android.os.Bundle;

import com.valvovex.base.BaseActivity;

/**
 * Hosts the timeline: the stored feeds with the hot news item pinned on top.
 */
public class TimelineActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A fragment restored with the activity is already in place.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(android.R.id.content, new TimelineFragment())
          .commit();
    }
  }
}
