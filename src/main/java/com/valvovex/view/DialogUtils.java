/*
 * Shows short notice dialogs that close themselves, plus one shared progress dialog guarded by a
 * call counter. Every notice first closes any progress dialog and resets the counter.
 * showProgressDialog raises the counter on each call but builds a dialog only when none is showing
 * and the host activity is still alive. hideProgress lowers the counter and dismisses at zero, so
 * nested show and hide pairs keep one dialog up until the outer hide.
 */
package com.valvovex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valvovex.largelauncher.R;

public class DialogUtils {
    /**
     * Static, so one progress dialog is shared across all callers; it is set to null only after a
     * successful dismiss.
     */
    private static Dialog progressDialog;
    /**
     * Counts showProgressDialog calls not yet matched by hideProgress; dismissProgress resets it
     * to 0.
     */
    private static int showCount = 0;

    public static void showNotice(Activity host, int textId) {
        showNotice(host, textId, null);
    }

    public static void showNotice(Activity host, CharSequence text) {
        showNotice(host, text, null);
    }

    public static void showNotice(Activity host, int textId, Runnable onDismissCallback) {
        showNotice(host, textId, onDismissCallback, R.drawable.notice_window_notice);
    }

    public static void showNotice(Activity host, CharSequence text, Runnable onDismissCallback) {
        showNotice(host, text, onDismissCallback, R.drawable.notice_window_notice);
    }

    public static void showSuccess(Activity host, int textId) {
        showSuccess(host, textId, null);
    }

    public static void showSuccess(Activity host, int textId, Runnable onDismissCallback) {
        showNotice(host, textId, onDismissCallback, R.drawable.notice_window_success);
    }

    public static void showMessage(Activity host, int textId) {
        showMessage(host, textId, null);
    }

    public static void showMessage(Activity host, int textId, Runnable onDismissCallback) {
        // Icon 0 shows the text with no drawable above it.
        showNotice(host, textId, onDismissCallback, 0);
    }

    public static void showNotice(Activity host, int textId, Runnable onDismissCallback, int iconRes) {
        // Non-positive ids and a null host show nothing.
        if (textId > 0 && host != null)
            showNotice(host, host.getString(textId), onDismissCallback, iconRes);
    }

    /**
     * 显示通知消息
     *
     * @param host 显示通知的Activity
     * @param text 消息文本
     * @param onDismissCallback 关闭回调
     * @param iconRes icon资源
     */
    public static void showNotice(Activity host, CharSequence text, Runnable onDismissCallback, int iconRes) {
        // A notice replaces any progress dialog even while show calls are outstanding, since
        // dismissProgress also zeroes the counter.
        dismissProgress();
        View noticeWindow = LayoutInflater.from(host).inflate(R.layout.notice_window, null);
        TextView textView = (TextView) noticeWindow.findViewById(R.id.message);
        textView.setText(text);
        if (iconRes != 0) {
            // The icon is drawn above the text.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }

        final Dialog dialog = new Dialog(host, R.style.NoticeWindow);
        dialog.setContentView(noticeWindow);
        dialog.setOnDismissListener(d -> {
            if (onDismissCallback != null) {
                onDismissCallback.run();
            }
        });
        dialog.show();
        // 自动消失
        int autoDismissMillis = (int) (Math.min(text.length() * .09 + 0.5, 5) * 1000);
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; the isShowing check skips dialogs already closed.
        new Handler().postDelayed(() -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }, autoDismissMillis);
    }

    public static void showProgress(Activity host) {
        showProgressWithText(host, 0);
    }

    public static void showProgressWithText(Activity host, int textId) {
        // Text id 0 means no text, leaving the message view at its layout visibility.
        String text = textId == 0 ? null : host.getString(textId);
        showProgressDialog(host, text, false, null);
    }

    public static void showProgressDialog(Activity host, String text, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // The counter rises even when the call returns early below, so each call still needs a
        // matching hideProgress.
        showCount++;
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        // Skips a missing or finishing activity, and on API 17 and above a destroyed one, so no
        // window is attached to an activity that is going away.
        if (host == null || host.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && host.isDestroyed())) {
            return;
        }
        View progressWindow = LayoutInflater.from(host).inflate(R.layout.progress_window, null);
        if (!TextUtils.isEmpty(text)) {
            TextView msg = (TextView) progressWindow.findViewById(R.id.msg);
            msg.setText(text);
            msg.setVisibility(View.VISIBLE);
        }
        progressDialog = new Dialog(host, R.style.NoticeWindow);
        progressDialog.setContentView(progressWindow);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(cancelable);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    public static void hideProgress() {
        showCount--;
        // Extra hide calls clamp the counter at zero instead of letting it go negative.
        if (showCount < 0) {
            showCount = 0;
        }
        if (showCount == 0) {
            dismissProgress();
        }
    }

    private static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                // If dismissing throws, the exception is printed and progressDialog stays
                // non-null, but the counter is still reset below.
                progressDialog.hide();
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        showCount = 0;
    }
}
