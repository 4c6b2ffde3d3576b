package com.valvovex.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.widget.Toast;

/**
 * Shows short notices as long toasts in larger text. One instance holds the toast on screen, so a
 * new notice replaces the previous one instead of queueing behind it.
 */
public class ToastHelper {
    private static final ToastHelper INSTANCE = new ToastHelper();

    private Toast toast;

    private ToastHelper() {
    }

    public static ToastHelper getInstance() {
        return INSTANCE;
    }

    public void show(String message, Context context) {
        if (toast != null) {
            toast.cancel();
        }
        SpannableString text = new SpannableString(message);
        text.setSpan(new RelativeSizeSpan(1.5f), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
    }

    public void show(int resId, Context context) {
        show(context.getString(resId), context);
    }
}
