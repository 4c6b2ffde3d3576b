/*
 * Base fragment that keeps a typed reference to its host BaseActivity while attached and owns a
 * subscription set scoped to its view. Subscriptions added are unsubscribed in onDestroyView,
 * after which a fresh set is made for the next view.
 */
package com.valvovex.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BaseFragment extends Fragment {

    protected BaseActivity activity;
    protected CompositeSubscription subscriptions;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void onDestroyView() {
        // An unsubscribed composite drops anything added later, so a new one is created for the
        // next view.
        subscriptions.unsubscribe();
        subscriptions = new CompositeSubscription();
        super.onDestroyView();
    }

    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }
    /**
     * Does nothing when the fragment is detached.
     */
    public void showMessage(int messageId) {
        if (activity != null) {
            activity.showMessage(messageId);
        }
    }
}
