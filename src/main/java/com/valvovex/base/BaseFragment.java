package com.valvovex.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import rx.i;

public class BaseFragment extends Fragment {

    protected BaseActivity activity;
    protected rx.f.b_2 subscriptions;

    @Override
    public void a(Activity activity) {
        super.a(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void d() {
        super.d();
        activity = null;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        subscriptions = new rx.f.b_2();
    }

    @Override
    public void g() {
        subscriptions.unsubscribe();
        subscriptions = new rx.f.b_2();
        super.g();
    }

    protected void addSubscription(i subscription) {
        subscriptions.a(subscription);
    }
    public void showMessage(int messageId) {
        if (activity != null) {
            activity.showMessage(messageId);
        }
    }
}
