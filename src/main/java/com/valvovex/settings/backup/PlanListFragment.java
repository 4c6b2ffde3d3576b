/*
 * Fetches the account's cooperation plans when the view is created and adds one card per plan to a
 * LinearLayout. The message line shows loading, then a count, an empty notice, a login hint or a
 * load failure. The request runs on an io thread and the result is handled on the main thread.
 * Cards are inflated there with the inflater passed from onCreateView.
 */
package com.valvovex.settings.backup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvovex.base.BaseFragment;
import com.valvovex.common.util.LogUtil;
import com.valvovex.largelauncher.R;
import com.valvovex.server.ChameleonApi;
import com.valvovex.server.entity.ApiResult;
import com.valvovex.server.entity.CarrierPlan;
import com.valvovex.server.entity.DistributorPlan;
import com.valvovex.server.entity.PromotionList;

import retrofit2.adapter.rxjava.HttpException;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Lists the cooperation plans of the logged-in account: promotion-code plans first, then device
 * plans, one card each.
 */
public class PlanListFragment extends BaseFragment {

    /**
     * Cards are appended to this container in arrival order with addView.
     */
    private LinearLayout mListView;
    private TextView mMessageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_plan_list, container, false);
        mListView = v.findViewById(R.id.list);
        mMessageView = v.findViewById(R.id.message);
        // Loading starts on every view creation. The inflater is passed along for building the
        // cards.
        loadPlans(inflater);
        return v;
    }

    private void loadPlans(LayoutInflater inflater) {
        mMessageView.setText(R.string.loading);
        addSubscription(ChameleonApi.fetchPlans()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> showPlans(inflater, result), throwable -> {
                    LogUtil.debug("PlanListFragment", throwable);
                    // Only an HTTP 401 counts as not logged in. Every other failure, including
                    // network errors, shows the generic failure message.
                    boolean unauthorized = throwable instanceof HttpException
                            && ((HttpException) throwable).code() == 401;
                    mMessageView.setText(unauthorized ? R.string.login_required : R.string.load_content_failed);
                }));
    }

    private void showPlans(LayoutInflater inflater, ApiResult<PromotionList> result) {
        // An unsuccessful or empty reply shows the failure message and adds no cards.
        if (result == null || !result.isSuccess || result.data == null) {
            mMessageView.setText(R.string.load_content_failed);
            return;
        }
        // Counts the cards from both lists. For example, 2 promotion plans and 3 device plans give
        // 5 for plan_list_count.
        int count = 0;
        // Either list may be null, in which case it is skipped.
        if (result.data.promotionPlans != null) {
            for (DistributorPlan plan : result.data.promotionPlans) {
                // For a promotion plan the kind line is its code with the valid and total numbers.
                addPlan(inflater, plan.name, plan.title,
                        getString(R.string.plan_promotion_code, plan.code, plan.validNum, plan.totalNum),
                        plan.country, plan.validDate, plan.payStatus);
                count++;
            }
        }
        if (result.data.devicePlans != null) {
            for (CarrierPlan plan : result.data.devicePlans) {
                // For a device plan the kind line is its MCC, MNC and MEID range.
                addPlan(inflater, plan.name, plan.title,
                        getString(R.string.plan_device, plan.mcc, plan.mnc, plan.meidStart, plan.meidEnd),
                        plan.country, plan.validDate, plan.payStatus);
                count++;
            }
        }
        // Reached when both lists are null or empty.
        if (count == 0) {
            mMessageView.setText(R.string.plan_list_empty);
        } else {
            mMessageView.setText(getString(R.string.plan_list_count, count));
        }
    }

    private void addPlan(LayoutInflater inflater, String name, String title, String kind,
                         String country, String validDate, String payStatus) {
        // Inflated against mListView without attaching, so the card gets the list's layout params
        // and addView attaches it exactly once.
        View item = inflater.inflate(R.layout.item_plan, mListView, false);
        ((TextView) item.findViewById(R.id.name)).setText(name);
        ((TextView) item.findViewById(R.id.title)).setText(title);
        ((TextView) item.findViewById(R.id.type)).setText(kind);
        ((TextView) item.findViewById(R.id.desc)).setText(
                getString(R.string.plan_details, country, validDate, payStatus));
        mListView.addView(item);
    }
}
