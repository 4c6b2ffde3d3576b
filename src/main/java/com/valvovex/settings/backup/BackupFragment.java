/*
 * Offers the backup screen's three actions: restore, backup and cooperation plans. Restore and
 * backup first require a stored token and account, and show a login dialog otherwise. Restore also
 * asks for confirmation before opening RestoreBackupFragment. Backup opens BackupDetailFragment,
 * which starts the backup by itself. Cooperation logs an analytics event and opens
 * CooperationFragment, with no login check here.
 */
package com.valvovex.settings.backup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valvovex.LauncherApplication;
import com.valvovex.analytics.Analytics;
import com.valvovex.base.BaseFragment;
import com.valvovex.largelauncher.R;
import com.valvovex.user.LoginActivity;
import com.valvovex.utils.FragmentHelper;
import com.valvovex.view.CommonDialog;

public class BackupFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_backup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding here wires the three click handlers to the inflated view. Without it, none of
        // the buttons respond.
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.restore)
    public void onRestore(View view) {
        showMessage(R.string.restore_action);
        // The restore message is shown before the login check, so it appears even when the user is
        // not logged in.
        if (!checkLoggedIn()) return;
        new CommonDialog.Builder(getActivity())
                .setMessage(R.string.confirm_restore)
                .setPositiveButton(R.string.yes, dialog -> {
                    dialog.dismiss();
                    FragmentHelper.replaceFragment(getFragmentManager(), new RestoreBackupFragment(), true);
                })
                .setNegativeButton(R.string.cancel_action, null)
                .show();
        showMessage(R.string.confirm_restore);
    }

    @OnClick(R.id.backup)
    public void onBackup() {
        showMessage(R.string.backup_action);

        // To create a Backup, user should log in first.
        if (!checkLoggedIn()) return;

        FragmentHelper.replaceFragment(getFragmentManager(), new BackupDetailFragment(), true);
    }

    @OnClick(R.id.cooperate)
    public void onCooperate() {
        Analytics.logEvent(getActivity(), "click_cooperation");
        FragmentHelper.replaceFragment(getFragmentManager(), new CooperationFragment(), true);
    }

    private boolean checkLoggedIn() {
        LauncherApplication app = LauncherApplication.getInstance();
        // A token and an account are both needed. If either one is missing, the user counts as
        // logged out.
        if (!app.hasToken() || !app.hasAccount()) {
            showLoginRequired(false);
            return false;
        }
        return true;
    }

    /**
     * The only caller passes false, so choosing login opens LoginActivity without finishing the
     * host activity.
     */
    private void showLoginRequired(final boolean exitApp) {
        showMessage(R.string.login_required);

        new CommonDialog.Builder(getActivity())
                .setMessage(R.string.login_required)
                .setPositiveButton(R.string.action_login, dialog -> {
                    dialog.dismiss();
                    LoginActivity.launchFromSupportFragment(BackupFragment.this);
                    if (exitApp) {
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.action_not_now, null)
                .show();
    }
}
