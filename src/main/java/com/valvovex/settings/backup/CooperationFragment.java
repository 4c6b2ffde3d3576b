/*
 * Collects a cooperation plan from the user and submits it to ChameleonManager in one of two
 * forms. A promotion-code plan carries a total count, and a device plan carries MCC, MNC and a
 * start and end identifier. Tapping a tab swaps the visible fields and sets selectedTab, which
 * onSubmit reads to choose the path. onSubmit checks login, validates the fields in a fixed order
 * and stops at the first bad one, then calls submitPlan or submitDevicePlan. Each request shows a
 * progress dialog and reports either success or a system error. When the request ends, resetForm
 * clears the form and enables the submit button again.
 */
package com.valvovex.settings.backup;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valvovex.LauncherApplication;
import com.valvovex.analytics.Analytics;
import com.valvovex.base.BaseFragment;
import com.valvovex.chameleon.ChameleonManager;
import com.valvovex.common.util.CommonUtil;
import com.valvovex.largelauncher.R;
import com.valvovex.server.UserAccount;
import com.valvovex.theme.ThemeManager;
import com.valvovex.theme.ThemeSpec;
import com.valvovex.user.LoginActivity;
import com.valvovex.utils.FragmentHelper;
import com.valvovex.view.CommonDialog;
import com.valvovex.view.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;

public class CooperationFragment extends BaseFragment {

    @BindView(R.id.by_device_sn)
    TextView mDeviceSnTab;
    @BindView(R.id.by_promotion_code)
    TextView mPromotionCodeTab;
    @BindView(R.id.introduction)
    TextView mIntroductionView;

    @BindView(R.id.config_name)
    EditText mConfigNameView;
    @BindView(R.id.config_title)
    EditText mConfigTitleView;
    @BindView(R.id.config_country)
    EditText mConfigCountryView;
    @BindView(R.id.config_meid_start)
    EditText mConfigMeidStartView;
    @BindView(R.id.config_meid_end)
    EditText mConfigMeidEndView;
    @BindView(R.id.config_mcc)
    EditText mConfigMccView;
    @BindView(R.id.config_mnc)
    EditText mConfigMncView;
    @BindView(R.id.config_total_number)
    EditText mConfigTotalNumberView;
    @BindView(R.id.email)
    EditText mEmailView;
    @BindView(R.id.config_valid_date)
    TextView mConfigValidDateView;

    @BindView(R.id.settings_locker)
    CheckBox mSettingsLockerView;
    @BindView(R.id.remove_ads)
    CheckBox mRemoveAdsView;
    @BindView(R.id.tts)
    CheckBox mTtsView;
    @BindView(R.id.rename_app)
    CheckBox mRenameAppView;

    @BindView(R.id.commit_btn)
    View mSubmitBtn;

    /**
     * Null until a date is picked, and set back to null by resetForm. onSubmit rejects the form
     * while it is null.
     */
    private Calendar validDateCalendar;
    /**
     * 0 means the promotion-code form and 1 means the device form. Because it starts at 0, an
     * untouched form goes down the promotion-code path, even though this code sets no tab colors
     * until a tab is tapped.
     */
    private int selectedTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cooperation, container, false);
        // Binding wires the tab, date, review and submit click handlers, and fills every view
        // field used below.
        ButterKnife.bind(this, v);
        return v;
    }

    @OnClick({R.id.by_device_sn, R.id.by_promotion_code})
    public void onSelectTab(View v) {
        ThemeSpec spec = ThemeManager.getInstance();
        // Any id other than the promotion-code tab selects the device form.
        if (v.getId() == R.id.by_promotion_code) {
            mDeviceSnTab.setBackgroundColor(spec.getUnselectedCcTabBackground());
            mPromotionCodeTab.setBackgroundColor(spec.getSelectedCcTabBackground());
            // Hidden fields keep their text. onSubmit simply ignores the fields that belong to the
            // other tab.
            mConfigTotalNumberView.setVisibility(View.VISIBLE);
            mConfigMeidStartView.setVisibility(View.GONE);
            mConfigMeidEndView.setVisibility(View.GONE);
            mConfigMccView.setVisibility(View.GONE);
            mConfigMncView.setVisibility(View.GONE);
            mIntroductionView.setText(R.string.promotion_code_plan_intro);
            selectedTab = 0;
        } else {
            mDeviceSnTab.setBackgroundColor(spec.getSelectedCcTabBackground());
            mPromotionCodeTab.setBackgroundColor(spec.getUnselectedCcTabBackground());
            mConfigTotalNumberView.setVisibility(View.GONE);
            mConfigMeidStartView.setVisibility(View.VISIBLE);
            mConfigMeidEndView.setVisibility(View.VISIBLE);
            mConfigMccView.setVisibility(View.VISIBLE);
            mConfigMncView.setVisibility(View.VISIBLE);
            mIntroductionView.setText(R.string.device_sn_plan_intro);
            selectedTab = 1;
        }
    }

    @OnClick(R.id.pick_valid_date)
    public void onPickDate(View v) {
        // The picker opens on the stored date, or today. The calendar is created only when a date
        // is picked, so a cancelled picker leaves onSubmit without a date.
        Calendar shown = validDateCalendar != null ? validDateCalendar : Calendar.getInstance();
        int year = shown.get(Calendar.YEAR);
        int month = shown.get(Calendar.MONTH);
        int day = shown.get(Calendar.DAY_OF_MONTH);
        // The callback receives a zero-based month, and Calendar.set expects the month in the same
        // form. set changes only the year, month and day, so the time of day from when the
        // calendar was first created stays as it was.
        DatePickerDialog picker = new DatePickerDialog(getActivity(), (view1, y, m, d) -> {
            if (validDateCalendar == null) {
                validDateCalendar = Calendar.getInstance();
            }
            validDateCalendar.set(y, m, d);
            // The label shows CommonUtil's friendly format. onSubmit formats the same calendar
            // separately for the request.
            mConfigValidDateView.setText(CommonUtil.formatSmartDate(validDateCalendar.getTimeInMillis()));
        }, year, month, day);
        // The minimum date is today, also when a later date is already stored.
        picker.getDatePicker().setMinDate(System.currentTimeMillis());
        picker.show();
    }

    @OnClick(R.id.review)
    public void onReview() {
        // Opens the list of existing plans, with no login check here.
        FragmentHelper.replaceFragment(getFragmentManager(), new PlanListFragment(), true);
    }

    @OnClick(R.id.commit_btn)
    public void onSubmit(View v) {
        Analytics.logEvent(getActivity(), "click_cooperation_submit");
        // Fields are checked in screen order, and each check returns on failure. Only the first
        // invalid field gets an error on each tap.
        if (!checkLoggedIn()) return;
        // Cooperation Name
        String configName = CommonUtil.getTrimmedText(mConfigNameView);
        if (TextUtils.isEmpty(configName)) {
            mConfigNameView.setError(getString(R.string.invalid));
            return;
        }
        // Cooperation Title
        String configTitle = CommonUtil.getTrimmedText(mConfigTitleView);
        if (TextUtils.isEmpty(configTitle)) {
            mConfigTitleView.setError(getString(R.string.invalid));
            return;
        }
        // Country
        String country = CommonUtil.getTrimmedText(mConfigCountryView);
        if (TextUtils.isEmpty(country)) {
            mConfigCountryView.setError(getString(R.string.invalid));
            return;
        }
        // Apply Email
        String applyEmail = CommonUtil.getTrimmedText(mEmailView);
        // The empty test runs before the email format check, and TextUtils.isEmpty also treats
        // null as empty.
        if (TextUtils.isEmpty(applyEmail) || !CommonUtil.isValidEmail(applyEmail)) {
            mEmailView.setError(getString(R.string.invalid));
            return;
        }

        // Valid Date
        if (validDateCalendar == null) {
            mConfigValidDateView.setError(getString(R.string.invalid));
            return;
        }

        // The date is sent as yyyy-MM-dd, in Latin digits whatever the device's locale.
        String dateString = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(validDateCalendar.getTimeInMillis());

        // Features
        ArrayList<String> features = new ArrayList<>();
        // Each checked box adds a fixed feature key, always in this order. For example, with
        // remove ads and TTS checked the list is [ad_free, enable_tts]. An empty list is allowed.
        if (mRemoveAdsView.isChecked()) {
            features.add("ad_free");
        }
        if (mSettingsLockerView.isChecked()) {
            features.add("launcher_lock");
        }
        if (mTtsView.isChecked()) {
            features.add("enable_tts");
        }
        if (mRenameAppView.isChecked()) {
            features.add("redesigned_icons");
        }

        // Only the fields of the selected form are validated, and values left in the other form's
        // fields are not sent.
        if (selectedTab == 0) {
            // Promotion Code
            String strTotal = CommonUtil.getTrimmedText(mConfigTotalNumberView);
            int total;
            try {
                // Leading plus or minus signs parse, and numbers outside the int range throw.
                // Examples: "25" gives 25 and passes. "0", "-3", "" and "abc" all end at 0 or
                // below and are rejected.
                total = Integer.parseInt(strTotal);
            } catch (NumberFormatException e) {
                // Empty or non-numeric input counts as invalid
                total = 0;
            }
            if (total <= 0) {
                mConfigTotalNumberView.setError(getString(R.string.invalid));
                return;
            }
            submitPlan(configName, configTitle, country, total, dateString, applyEmail, features);
        } else {
            // MCC & MNC
            String mcc = CommonUtil.getTrimmedText(mConfigMccView);
            // MCC, MNC and both identifiers are only checked for being non-empty. Their format,
            // and whether start comes before end, are not checked here.
            if (TextUtils.isEmpty(mcc)) {
                mConfigMccView.setError(getString(R.string.invalid));
                return;
            }
            String mnc = CommonUtil.getTrimmedText(mConfigMncView);
            if (TextUtils.isEmpty(mnc)) {
                mConfigMncView.setError(getString(R.string.invalid));
                return;
            }
            // Meid start
            String start = CommonUtil.getTrimmedText(mConfigMeidStartView);
            if (TextUtils.isEmpty(start)) {
                mConfigMeidStartView.setError(getString(R.string.invalid));
                return;
            }
            // Meid End
            String end = CommonUtil.getTrimmedText(mConfigMeidEndView);
            if (TextUtils.isEmpty(end)) {
                mConfigMeidEndView.setError(getString(R.string.invalid));
                return;
            }
            // After either submit method has been called, the button is disabled below. Every
            // failed check returns before that point, and resetForm enables the button again when
            // the request ends.
            submitDevicePlan(configName, configTitle, country, mcc, mnc, start, end, dateString, applyEmail, features);
        }

        // Submit
        mSubmitBtn.setEnabled(false);
    }

    /**
     * Logged in means a token and an account are both stored. Otherwise the login dialog is shown
     * and the submission stops.
     */
    private boolean checkLoggedIn() {
        LauncherApplication app = LauncherApplication.getInstance();
        if (!app.hasToken() || !app.hasAccount()) {
            showLoginRequired(false);
            return false;
        }
        return true;
    }

    /**
     * The only caller passes false, so the host activity is not finished after login is chosen.
     */
    private void showLoginRequired(final boolean exitApp) {
        showMessage(R.string.login_required);

        new CommonDialog.Builder(getActivity())
                .setMessage(R.string.login_required)
                .setPositiveButton(R.string.action_login, dialog -> {
                    dialog.dismiss();
                    LoginActivity.launchFromSupportFragment(this);
                    if (exitApp) {
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.action_not_now, null)
                .show();
    }

    /**
     * cn is the country text from the form. The request is made for the stored account, with the
     * trailing null standing for extra configs.
     */
    private void submitPlan(String configName, String configTitle
            , String cn, int total, String dateString
            , String applyEmail, ArrayList<String> moreFeatures) {

        // The progress dialog is closed in both the success and the error callback, so it stays up
        // only while the request is pending.
        DialogUtils.showProgress(getActivity());
        UserAccount.AccountInfo accountInfo = LauncherApplication.getInstance().getUserInfo();

        ChameleonManager manager = new ChameleonManager(getActivity());
        // Results are observed on the main thread because the callbacks touch dialogs and views.
        // doAfterTerminate runs resetForm after completion or error. A failed request therefore
        // also clears the entered text and the date, and enables the button again.
        addSubscription(manager.createPromotionPlan(accountInfo.account
                , dateString
                , total   // total
                , configName
                , configTitle
                , cn
                , applyEmail
                , moreFeatures
                , null) // more configs
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(this::resetForm)
                .subscribe(result -> {
                    DialogUtils.hideProgress();
                    DialogUtils.showSuccess(getActivity(), R.string.cooperation_plan_created);
                }, throwable -> {
                    DialogUtils.hideProgress();
                    // Every failure shows the same system error notice. The throwable itself is
                    // neither inspected nor logged.
                    DialogUtils.showNotice(getActivity(), R.string.system_error);
                }));
    }

    /**
     * Follows the same flow as submitPlan, but sends MCC, MNC and the identifier range instead of
     * a total. meid_s and meid_e are the start and end text from the form.
     */
    private void submitDevicePlan(String configName, String configTitle
            , String cn
            , String mcc, String mnc
            , String meid_s, String meid_e
            , String dateString, String applyEmail
            , ArrayList<String> moreFeatures) {

        DialogUtils.showProgress(getActivity());
        UserAccount.AccountInfo accountInfo = LauncherApplication.getInstance().getUserInfo();

        ChameleonManager manager = new ChameleonManager(getActivity());
        // The thread and cleanup handling match submitPlan, so the button is enabled again once
        // this request ends, whether it succeeded or failed.
        addSubscription(manager.createDevicePlan(accountInfo.account
                , dateString
                , mcc, mnc
                , meid_s, meid_e
                , configName
                , configTitle
                , cn
                , applyEmail
                , moreFeatures
                , null) // more configs
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(this::resetForm)
                .subscribe(result -> {
                    DialogUtils.hideProgress();
                    DialogUtils.showSuccess(getActivity(), R.string.cooperation_plan_created);
                }, throwable -> {
                    DialogUtils.hideProgress();
                    DialogUtils.showNotice(getActivity(), R.string.system_error);
                }));

    }

    /**
     * Keeps the checkboxes and the MCC and MNC text. The date is cleared with its label, so the
     * next plan needs a date picked again.
     */
    private void resetForm() {
        mConfigNameView.getText().clear();
        mConfigTitleView.getText().clear();
        mConfigCountryView.getText().clear();
        mEmailView.getText().clear();
        mConfigTotalNumberView.getText().clear();
        mConfigValidDateView.setText("");
        // Dropping the calendar makes onSubmit reject the next plan until a date is picked. The
        // picker then reopens on today.
        validDateCalendar = null;
        mConfigMeidStartView.getText().clear();
        mConfigMeidEndView.getText().clear();
        // Enables the button that onSubmit disabled, since resetForm runs when a request ends.
        mSubmitBtn.setEnabled(true);
    }
}
