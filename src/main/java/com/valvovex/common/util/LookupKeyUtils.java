package com.valvovex.common.util;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.Locale;

public class LookupKeyUtils {

    /**
     * The dialable form of a number, the same one everywhere contacts are matched: digits only
     * (keypad letters become digits), with a leading '+' kept. Spaces, dashes, brackets and any
     * '*' or '#' are dropped; null or "" gives "".
     */
    public static String normalize(String number) {
        return PhoneNumberUtils.normalizeNumber(number);
    }

    /**
     * Same as normalize.
     */
    public static String normalizePhoneNumber(String number) {
        return normalize(number);
    }

    /**
     * Makes the dialer's display show the number grouped the way the user's country writes it.
     * DialActivity replaces the whole text on every key press or delete, so after each change the
     * text is rebuilt from its digits: a number the country has a pattern for is formatted (for
     * example "6505551234" shows as "(650) 555-1234" in the US), anything else shows as its bare
     * digits. Text with '*' or '#' (service codes such as *#06#) is left exactly as typed.
     */
    public static void setup(TextView view) {
        view.addTextChangedListener(new NumberFormatter(Locale.getDefault().getCountry()));
    }

    private static class NumberFormatter implements TextWatcher {
        private final String countryIso;
        // Set while this watcher writes the text, so its own edit is not formatted again.
        private boolean selfChange = false;

        NumberFormatter(String countryIso) {
            this.countryIso = countryIso;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (selfChange) {
                return;
            }
            String text = s.toString();
            if (text.indexOf('*') >= 0 || text.indexOf('#') >= 0) {
                return;
            }
            String digits = normalize(text);
            String formatted = digits.isEmpty() ? null : PhoneNumberUtils.formatNumber(digits, countryIso);
            if (formatted == null) {
                formatted = digits;
            }
            if (!formatted.equals(text)) {
                selfChange = true;
                s.replace(0, s.length(), formatted);
                selfChange = false;
            }
        }
    }
}
