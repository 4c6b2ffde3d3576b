/*
 * Starts a restore through ChameleonManager as soon as the view exists. Two channels report on it:
 * an observer passed to restore receives stage messages, and the returned observable delivers the
 * final result or error. Stage messages light icons and replace the text. The final outcome sets
 * the text and shows a notice, except on a 401, which shows a login prompt instead.
 */
package com.valvovex.settings.backup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvovex.base.BaseFragment;
import com.valvovex.base.ValvovexException;
import com.valvovex.chameleon.ChameleonManager;
import com.valvovex.common.util.LogUtil;
import com.valvovex.largelauncher.R;
import com.valvovex.model.ProgressMessage;
import com.valvovex.user.LoginActivity;
import com.valvovex.utils.FragmentHelper;
import com.valvovex.view.CommonDialog;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Restores the latest backup as soon as its view is created. Each restore stage that is reported
 * done lights one icon, and the message tells the stage under way, or what went wrong.
 */
public class RestoreBackupFragment extends BaseFragment {

    /**
     * The four icons mark the query, downloading, apply and done stages in turn.
     */
    @BindView(R.id.query)
    ImageView mQueryIcon;
    @BindView(R.id.downloading)
    ImageView mDownloadingIcon;
    @BindView(R.id.apply)
    ImageView mApplyIcon;
    @BindView(R.id.done)
    ImageView mDoneIcon;
    @BindView(R.id.message)
    TextView mMessageView;
    /**
     * Hidden on any error so that only the message remains.
     */
    @BindView(R.id.content)
    View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_restore_backup, container, false);
        // Binding must come before startRestore, whose callbacks write into these views.
        ButterKnife.bind(this, v);
        startRestore();
        return v;
    }

    private void startRestore() {
        // Receives only stage messages. Completion and errors are handled by the subscription
        // below, which is why these two callbacks are empty.
        Observer<ProgressMessage> progressSubscriber = new Observer<ProgressMessage>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(ProgressMessage pm) {
                // Progress N arrives when stage N starts, so stage N-1 is done.
                if (pm.progress == 1) {
                    mQueryIcon.setImageResource(R.drawable.ic_selected_icon);
                } else if (pm.progress == 2) {
                    mDownloadingIcon.setImageResource(R.drawable.ic_selected_icon);
                } else if (pm.progress == 3) {
                    // Progress 3 lights both the apply and the done icon. Any other value changes
                    // no icon but still updates the text.
                    mApplyIcon.setImageResource(R.drawable.ic_selected_icon);
                    mDoneIcon.setImageResource(R.drawable.ic_selected_icon);
                }
                mMessageView.setText(pm.message);
            }
        };

        ChameleonManager manager = new ChameleonManager(getActivity());
        // The final result is observed on the main thread because its handlers touch views. The
        // progress observer is handed to restore itself, so its thread is decided there.
        addSubscription(manager.restore(null, progressSubscriber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    // A false result is reported as a failure, but the content view stays visible.
                    mMessageView.setText(success ? R.string.restore_done : R.string.restore_failed);
                    showMessage(success ? R.string.restore_done : R.string.restore_failed);
                }, throwable -> {
                    LogUtil.debug("RestoreBackupFragment", throwable);
                    mContentView.setVisibility(View.GONE);
                    // A 401 is checked first and is the only case that offers login; a
                    // ValvovexException with code 404 means no backup exists.
                    if (throwable instanceof HttpException
                            && ((HttpException) throwable).code() == 401) {
                        mMessageView.setText(R.string.login_required);
                        showLoginDialog();
                    } else if (throwable instanceof ValvovexException
                            && ((ValvovexException) throwable).getCode() == 404) {
                        mMessageView.setText(R.string.restore_no_backup);
                        showMessage(R.string.restore_no_backup);
                    } else {
                        mMessageView.setText(R.string.restore_failed);
                        showMessage(R.string.restore_failed);
                    }
                }));
    }

    /**
     * Logging in starts LoginActivity and then removes this fragment. Not now only closes the
     * dialog and leaves the failure message on screen.
     */
    protected void showLoginDialog() {
        new CommonDialog.Builder(getActivity())
                .setMessage(R.string.login_required)
                .setPositiveButton(R.string.action_login, dialog -> {
                    dialog.dismiss();
                    LoginActivity.launchFromSupportFragment(this);
                    FragmentHelper.removeFragment(this);
                })
                .setNegativeButton(R.string.action_not_now, null)
                .show();
    }
}
