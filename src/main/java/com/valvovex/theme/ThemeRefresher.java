package com.valvovex.theme;

import com.valvovex.common.view.RefreshableView;
import com.valvovex.model.RxBus;
import com.valvovex.model.ThemeHolder;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Calls a view's refreshTheme() when a ThemeHolder is posted on the RxBus. The event is posted
 * before ThemeManager applies the theme, so it is delivered later on the main looper, when the new
 * theme is already in force.
 */
public class ThemeRefresher {

  private RefreshableView view;
  private Subscription subscription;

  public ThemeRefresher(RefreshableView view) {
    this.view = view;
  }

  public void subscribeToThemeChanges() {
    subscription = RxBus.getInstance().asObservableOn(AndroidSchedulers.mainThread())
        .subscribe(event -> {
          if (event instanceof ThemeHolder) {
            view.refreshTheme();
          }
        });
  }

  public void unsubscribe() {
    subscription.unsubscribe();
  }
}
