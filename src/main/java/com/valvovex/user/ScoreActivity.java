/*
 * Asks UserAccount for the signed-in profile once, when the screen is created, and shows its score
 * and account name, or an error text instead.
 */
package com.valvovex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.valvovex.base.BaseActivity;
import com.valvovex.largelauncher.R;
import com.valvovex.server.UserAccount;

import retrofit2.adapter.rxjava.HttpException;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The signed-in account's points, as the app server counts them.
 */
public class ScoreActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ScoreActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        TextView scoreView = (TextView) findViewById(R.id.score);
        TextView messageView = (TextView) findViewById(R.id.message);

        // The subscription is handed to the base activity's addSubscription, and results are moved
        // to the main thread before the views are touched.
        addSubscription(UserAccount.fetchUserProfile()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // A success without data or user is shown as a system error, as is a failed
                    // result.
                    if (result.isSuccess && result.data != null && result.data.user != null) {
                        scoreView.setText(getString(R.string.score, result.data.user.score));
                        messageView.setText(result.data.user.account);
                    } else {
                        messageView.setText(R.string.system_error);
                    }
                }, (Throwable e) -> {
                    // 401: no session, and TokenAuthenticator could not log in again
                    boolean noSession = e instanceof HttpException && ((HttpException) e).code() == 401;
                    // Only an HTTP 401 asks for login; any other error, including other HTTP
                    // codes, shows the system error.
                    messageView.setText(noSession ? R.string.login_required : R.string.system_error);
                }));
    }
}
