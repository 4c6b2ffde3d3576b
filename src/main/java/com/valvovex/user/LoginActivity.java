/*
 * Collects credentials in one of two modes and sends them to UserAccount. Login sends only the
 * account and password; registration also sends the email, real name and phone. onCreate wires
 * both buttons, showMode sets which inputs and labels are shown, and onSubmit checks the input
 * locally before any request. The answer comes back on the main thread: success saves the account
 * and closes the screen, and failure goes to showFailure, which uses fieldFor to place the
 * server's per-field messages on the matching inputs.
 */
package com.valvovex.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvovex.base.BaseActivity;
import com.valvovex.common.util.CommonUtil;
import com.valvovex.largelauncher.R;
import com.valvovex.server.UserAccount;
import com.valvovex.server.entity.ApiResult;
import com.valvovex.view.DialogUtils;

import java.util.ArrayList;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Logs in to the app server, or registers a new account there. On success the account is saved
 * with its password (the 401 re-login needs it) and the screen closes, back to its caller.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Started from a support fragment, so the intent is built on that fragment's host activity.
     */
    public static void launchFromSupportFragment(Fragment fragment) {
        fragment.startActivity(new Intent(fragment.getActivity(), LoginActivity.class));
    }

    private TextView mTitleView;
    private EditText mAccountView;
    private EditText mPasswordView;
    private EditText mEmailView;
    private EditText mRealnameView;
    private EditText mPhoneView;
    private TextView mMessageView;
    private Button mSubmitBtn;
    private Button mSwitchModeBtn;

    /**
     * false: log in with an existing account; true: register a new one.
     */
    private boolean registering = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mTitleView = (TextView) findViewById(R.id.title);
        mAccountView = (EditText) findViewById(R.id.account);
        mPasswordView = (EditText) findViewById(R.id.password);
        mEmailView = (EditText) findViewById(R.id.email);
        mRealnameView = (EditText) findViewById(R.id.realname);
        mPhoneView = (EditText) findViewById(R.id.phone);
        mMessageView = (TextView) findViewById(R.id.message);
        mSubmitBtn = (Button) findViewById(R.id.commit_btn);
        mSwitchModeBtn = (Button) findViewById(R.id.switch_mode);

        mSubmitBtn.setOnClickListener(v -> onSubmit());
        mSwitchModeBtn.setOnClickListener(v -> showMode(!registering));
        // Opens in login mode, with the register-only inputs hidden until the switch button is
        // tapped.
        showMode(false);
    }

    /**
     * Hidden inputs keep their text, so switching back to register shows what was typed before;
     * any shown message is cleared on each switch.
     */
    private void showMode(boolean register) {
        registering = register;
        int registerOnly = register ? View.VISIBLE : View.GONE;
        mEmailView.setVisibility(registerOnly);
        mRealnameView.setVisibility(registerOnly);
        mPhoneView.setVisibility(registerOnly);
        mTitleView.setText(register ? R.string.register_title : R.string.login_title);
        mSubmitBtn.setText(register ? R.string.action_register : R.string.action_login);
        mSwitchModeBtn.setText(register ? R.string.switch_to_login : R.string.switch_to_register);
        mMessageView.setText("");
    }

    private void onSubmit() {
        mMessageView.setText("");
        final UserAccount.AccountInfo ai = new UserAccount.AccountInfo();
        // The account, email, real name and phone are trimmed, but the password is taken as typed,
        // so leading or trailing spaces stay part of it.
        ai.account = CommonUtil.getTrimmedText(mAccountView);
        ai.password = mPasswordView.getText().toString();
        // Checks stop at the first bad field, which gets the error and the focus, and nothing is
        // sent.
        if (TextUtils.isEmpty(ai.account)) {
            showFieldError(mAccountView, getString(R.string.invalid));
            return;
        }
        if (TextUtils.isEmpty(ai.password)) {
            showFieldError(mPasswordView, getString(R.string.invalid));
            return;
        }
        if (registering) {
            // The extra fields are read, and the email checked, only in register mode; in login
            // mode they are not read at all.
            ai.email = CommonUtil.getTrimmedText(mEmailView);
            if (!CommonUtil.isValidEmail(ai.email)) {
                showFieldError(mEmailView, getString(R.string.invalid));
                return;
            }
            ai.realname = CommonUtil.getTrimmedText(mRealnameView);
            ai.phoneNumber = CommonUtil.getTrimmedText(mPhoneView);
        }

        // The button stays disabled and the progress dialog shown until one of the two handlers
        // below runs, so a second tap cannot send a second request meanwhile.
        mSubmitBtn.setEnabled(false);
        DialogUtils.showProgress(this);
        Observable<? extends ApiResult<?>> request = registering
                ? UserAccount.registerAccount(ai) : UserAccount.login(ai.account, ai.password);
        addSubscription(request
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    DialogUtils.hideProgress();
                    mSubmitBtn.setEnabled(true);
                    // A null result counts as a failure, as does one with isSuccess false.
                    if (result != null && result.isSuccess) {
                        // The same AccountInfo that was sent is saved, so a registration saves the
                        // extra fields too.
                        UserAccount.saveAccount(getApplicationContext(), ai, true);
                        finish();
                    } else {
                        showFailure(result);
                    }
                }, throwable -> {
                    // A thrown error carries no ApiResult, so only the generic system error text
                    // is shown.
                    DialogUtils.hideProgress();
                    mSubmitBtn.setEnabled(true);
                    showMessage(R.string.system_error);
                    mMessageView.setText(R.string.system_error);
                }));
    }

    /**
     * The server's message, or each field's messages, shown at the field they name too.
     */
    private void showFailure(ApiResult<?> result) {
        // The fallback text follows the mode the screen is in when the answer arrives.
        int failedId = registering ? R.string.register_failed : R.string.login_failed;
        mMessageView.setText(result != null && !TextUtils.isEmpty(result.message) ? result.message : getString(failedId));
        showMessage(failedId);
        // Example: errMessages {"email": ["taken", "too long"]} sets the email field's error to
        // "taken\ntoo long" and appends a line of that field's hint, a colon and the same text; a
        // key that fieldFor does not know appends its text alone.
        if (result != null && result.errMessages != null) {
            for (Map.Entry<String, ArrayList<String>> entry : result.errMessages.entrySet()) {
                String text = TextUtils.join("\n", entry.getValue());
                EditText field = fieldFor(entry.getKey());
                if (field != null) {
                    field.setError(text);
                    mMessageView.append("\n" + field.getHint() + ": " + text);
                } else {
                    mMessageView.append("\n" + text);
                }
            }
        }
    }

    private EditText fieldFor(String key) {
        switch (key) {
            case "account": return mAccountView;
            // password1 and password2 both map to the one password input.
            case "password1":
            case "password2":
            case "password": return mPasswordView;
            case "email": return mEmailView;
            case "realname": return mRealnameView;
            case "phone": return mPhoneView;
            // Unknown keys return null, so showFailure still shows their text without a field.
            default: return null;
        }
    }

    private void showFieldError(EditText field, String text) {
        field.setError(text);
        field.requestFocus();
    }
}
