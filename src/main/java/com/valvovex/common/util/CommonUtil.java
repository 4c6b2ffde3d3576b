/*
 * Groups unrelated static helpers for date formatting, file deletion and copying, input checks,
 * keyboard hiding and bitmap decoding; none keep state between calls. formatSmartDate relies on
 * isSameDay to choose between a time-only and a date-only form, and SystemUtil reuses
 * isEmptyCollection. Failures are mostly absorbed: file helpers print or drop exceptions, and
 * lookups fall back to null, false or 0.
 */
package com.valvovex.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {
    private static final int ASSET_PREFIX_LENGTH = "file:///android_asset/".length();

    public static String formatDateTime(final long time) {
        // A new SimpleDateFormat per call means no instance is shared between threads, since
        // SimpleDateFormat is not thread-safe; output uses the default time zone, so 0 in a UTC
        // zone gives 1970-01-01 00:00.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return format.format(new Date(time));
    }

    public static String formatSmartDate(final long time) {
        final Date date = new Date(time);
        final Locale locale = Locale.getDefault();
        DateFormat format;
        // A time on today's calendar date shows only the short time; any other day, past or
        // future, shows only the short date.
        if (isSameDay(time, System.currentTimeMillis())) {
            format = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
        } else {
            format = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        }
        return format.format(date);
    }

    /**
     * Removes plain files under targetDir and recurses into each subdirectory; the directories
     * themselves, targetDir included, are not deleted, and a null listing for a missing path or a
     * non-directory returns at once.
     */
    public static void deleteRecursively(final File targetDir) {
        try {
            final File[] files = targetDir.listFiles();
            if (files == null) return;
            for (final File file:files) {
                if (!file.isDirectory()) {
                    file.delete();
                } else {
                    deleteRecursively(file);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isValidEmail(final String email) {
        if (email == null || "".equals(email)) return false;
        final Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        final Matcher m = p.matcher(email);
        return m.matches();
    }

    public static int getVersionCode(final Context context) {
        int version = 0;
        try {
            // Falls back to 0 when the package manager cannot find this app's own package.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    public static void hideKeyboard(final Activity activity) {
        if (activity == null) return;
        final InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing is hidden when no input method is active or no view holds focus, because the
        // window token comes from the focused view.
        if (imm == null || !imm.isActive()) return;
        final View view = activity.getCurrentFocus();
        if (view != null) imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static boolean isEmptyCollection(final Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static Bitmap decodeBitmap(final byte[] bytes) {
        // Null or empty input returns null without calling BitmapFactory, which itself returns
        // null for bytes it cannot decode.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static boolean isSameDay(final long day0, final long day1) {
        final Calendar cal0 = Calendar.getInstance();
        final Calendar cal1 = Calendar.getInstance();
        cal0.setTimeInMillis(day0);
        cal1.setTimeInMillis(day1);

        // Both instants use the default time zone and are compared by year and day of year, so
        // 23:59 and 00:01 of the next day differ, and the same date in different years never
        // matches.
        return cal0.get(Calendar.YEAR) == cal1.get(Calendar.YEAR)
                && cal0.get(Calendar.DAY_OF_YEAR) == cal1.get(Calendar.DAY_OF_YEAR);
    }

    public static void copyFile(final File src, final File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            final byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream; copying 2500 bytes takes writes of 1024, 1024 and
            // 452.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (final IOException e) {
        } finally {
            // An IOException from opening, reading or writing ends the copy without telling the
            // caller; whichever streams were opened are still closed here, and dst may be left
            // partly written.
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (final IOException e) {
                }
            }
        }
    }

    public static String getTrimmedText(final TextView view) {
        // Callers can get either null, for a null view, or an empty string, for blank text.
        if (view == null) {
            return null;
        }

        return view.getText().toString().trim();
    }
}
