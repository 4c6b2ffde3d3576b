/*
 * Runs a backup of the logged-in account's features as soon as its view is created, and puts a
 * check icon on each stage as it finishes. A progress observer is handed to ChameleonManager,
 * receives stage numbers and updates the bound icons. The observable that backupFeatures returns
 * is watched on the main thread and reports the final result. An HTTP 401 failure offers the login
 * screen, and every failure of that stream is logged.
 */
package com.valvovex.settings.backup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvovex.LauncherApplication;
import com.valvovex.base.BaseFragment;
import com.valvovex.chameleon.ChameleonManager;
import com.valvovex.common.util.LogUtil;
import com.valvovex.largelauncher.R;
import com.valvovex.model.ProgressMessage;
import com.valvovex.server.UserAccount;
import com.valvovex.user.LoginActivity;
import com.valvovex.utils.FragmentHelper;
import com.valvovex.view.CommonDialog;

import retrofit2.adapter.rxjava.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;

public class BackupDetailFragment extends BaseFragment {

    @BindView(R.id.databases)
    ImageView mDatabasesIcon;
    @BindView(R.id.launcher_settings)
    ImageView mLauncherSettingsIcon;
    @BindView(R.id.quick_contact)
    ImageView mQuickContactIcon;
    @BindView(R.id.uploading)
    ImageView mUploadingIcon;
    @BindView(R.id.done)
    ImageView mDoneIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_backup_detail, container, false);

        ButterKnife.bind(this, v);

        // This call must come after ButterKnife.bind, because the progress observer writes to the
        // bound icons. The backup starts again each time the view is created.
        startBackup();

        return v;
    }

    private void startBackup() {
        Observer<ProgressMessage> progressSubscriber = new Observer<ProgressMessage>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ProgressMessage progressMessage) {
                handleProgress(progressMessage);
            }

            // Stages map to icons as follows: 1 is databases, 2 is launcher settings, 3 is quick
            // contact, and 4 marks both uploading and done. Any other value leaves the icons
            // unchanged. Icons are only ever set here, never reset, so a stage that is skipped
            // keeps its earlier image.
            public void handleProgress(ProgressMessage pm) {
                if (pm.progress == 1) {
                    mDatabasesIcon.setImageResource(R.drawable.ic_selected_icon);
                } else if (pm.progress == 2) {
                    mLauncherSettingsIcon.setImageResource(R.drawable.ic_selected_icon);
                } else if (pm.progress == 3) {
                    mQuickContactIcon.setImageResource(R.drawable.ic_selected_icon);
                } else if (pm.progress == 4) {
                    mUploadingIcon.setImageResource(R.drawable.ic_selected_icon);
                    mDoneIcon.setImageResource(R.drawable.ic_selected_icon);
                }
            }

        };

        UserAccount.AccountInfo ai = LauncherApplication.getInstance().getUserInfo();
        ChameleonManager manager = new ChameleonManager(getActivity());
        // observeOn governs only the result and error callbacks of the returned stream.
        // progressSubscriber is passed to backupFeatures separately, and observeOn does not affect
        // its calls. addSubscription hands the subscription to BaseFragment.
        addSubscription(manager.backupFeatures(ai.account, progressSubscriber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> LogUtil.debug("BackupDetailFragment", "backup done")
                        , throwable -> {
                            // Only a Retrofit HttpException with code 401 opens the login dialog.
                            // That error is still logged on the next line, like every other error.
                            if (throwable instanceof HttpException
                                    && ((HttpException) throwable).code() == 401) {
                                // UnAuthorized
                                showLoginDialog();
                            }
                            LogUtil.debug("BackupDetailFragment", throwable);
                        }));
    }

    /**
     * Shown only after a 401 response. The positive button dismisses the dialog, opens
     * LoginActivity from this fragment and then removes this fragment through FragmentHelper.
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
