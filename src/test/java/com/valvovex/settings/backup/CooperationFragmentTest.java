/*
 * Exercises CooperationFragment's form checks, its date picker and plan submission against
 * StandIn, then the plan list. setUp starts the server, registers and saves an account, waits for
 * its token and hosts the fragment in the shared host. The single test submits the form step by
 * step to see each field rejected in order, creates a promotion-code plan under an Arabic default
 * locale, has one device plan refused and a second accepted, and checks both in PlanListFragment.
 * Helpers fill fields, click commit and idle, read field errors, and wait for and dismiss notice
 * dialogs.
 */
package com.valvovex.settings.backup;

import static com.valvovex.settings.backup.FragmentHostActivity.idle;
import static com.valvovex.settings.backup.FragmentHostActivity.snapshot;
import static com.valvovex.settings.backup.FragmentHostActivity.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvovex.LauncherApplication;
import com.valvovex.largelauncher.R;
import com.valvovex.news.StandIn;
import com.valvovex.server.UserAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;

/**
 * The cooperation plan form, its checks, and its plans created on and listed from the app
 * server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CooperationFragmentTest {

    /**
     * Root folder given to StandIn for this test's server files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Hosts CooperationFragment, set in setUp; every helper reads and clicks views through it.
     */
    private FragmentHostActivity host;

    @Before
    public void setUp() throws Exception {
        // Started before the account is registered, and stopped in tearDown even if the test
        // fails.
        StandIn.start(tmp);
        LauncherApplication app = LauncherApplication.getInstance();
        UserAccount.AccountInfo ai = new UserAccount.AccountInfo();
        ai.account = "sunrise_care";
        ai.password = "mornings9";
        ai.email = "office@sunrise-care.example";
        assertTrue(UserAccount.registerAccount(ai).toBlocking().first().isSuccess);
        UserAccount.saveAccount(app, ai, true);
        // The fragment is only hosted once the app holds both an account and a token.
        waitFor(() -> app.hasAccount() && app.hasToken());
        host = FragmentHostActivity.host(new CooperationFragment());
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    @Test
    public void plansAreCheckedCreatedAndListed() throws Exception {
        // The single error text that every field check sets.
        String invalid = host.getString(R.string.invalid);
        // The row that opens the date picker keeps the id value the fragment's @OnClick had.
        assertEquals(2131296706, R.id.pick_valid_date);

        // An empty form stops at the name; a bad email at the email; then the date, then the total.
        submit();
        // Only the first failing field gets the error: every field is empty but only the name is
        // asserted here.
        assertEquals(invalid, error(R.id.config_name));
        fill(R.id.config_name, "Sunrise Care Homes");
        fill(R.id.config_title, "Easy phones for our residents");
        fill(R.id.config_country, "Germany");
        fill(R.id.email, "plans.sunrise-care.example");
        submit();
        // This email text is rejected, and the check stops at the email field.
        assertEquals(invalid, error(R.id.email));
        snapshot(host, "CooperationFragment_badEmail");
        fill(R.id.email, "plans@sunrise-care.example");
        submit();
        assertEquals(invalid, error(R.id.config_valid_date));
        pickTodayAsValidDate();
        submit();
        assertEquals(invalid, error(R.id.config_total_number));
        // Nothing was sent: no progress window came after the date picker.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        // A date a year ahead is picked; opened again, the picker still offers today.
        host.findViewById(R.id.pick_valid_date).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so this picks January 31 of next year, which the list check at the
        // end expects.
        picker.updateDate(picker.getDatePicker().getYear() + 1, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        host.findViewById(R.id.pick_valid_date).performClick();
        idle();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's minimum date is not later than now, so today stays selectable after a later
        // date was chosen.
        assertTrue(picker.getDatePicker().getMinDate() <= System.currentTimeMillis());
        // Cancelled so the date a year ahead stays in the field.
        picker.cancel();

        // A promotion-code plan for 25 codes.
        fill(R.id.config_total_number, "25");
        ((CheckBox) host.findViewById(R.id.remove_ads)).setChecked(true);
        ((CheckBox) host.findViewById(R.id.tts)).setChecked(true);
        // Sent from a device with Arabic digits; the list below shows the date that went.
        Locale locale = Locale.getDefault();
        // Restored in finally so later tests keep the default locale even when submit or the wait
        // fails.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            submit();
            waitForNotice(R.string.cooperation_plan_created);
        } finally {
            Locale.setDefault(locale);
        }
        // After a successful plan the form is cleared and the commit button is enabled again.
        assertEquals("", text(R.id.config_name));
        assertTrue(host.findViewById(R.id.commit_btn).isEnabled());

        // A device plan whose MEID range the server refuses (the end is cut short), then a good one.
        host.findViewById(R.id.by_device_sn).performClick();
        idle();
        fillDevicePlan("A00000123");
        // The last plan's date was cleared with the form: a date is asked for again.
        ((TextView) host.findViewById(R.id.config_valid_date)).setError(null);
        submit();
        assertEquals(invalid, error(R.id.config_valid_date));
        pickTodayAsValidDate();
        submit();
        // The refused MEID range ends in a system_error notice rather than a field error.
        waitForNotice(R.string.system_error);
        fillDevicePlan("A0000012345699");
        pickTodayAsValidDate();
        snapshot(host, "CooperationFragment_device");
        submit();
        waitForNotice(R.string.cooperation_plan_created);

        // Both plans are listed, with the code the server gave.
        host.findViewById(R.id.review).performClick();
        idle();
        assertTrue(host.current() instanceof PlanListFragment);
        TextView message = (TextView) host.findViewById(R.id.message);
        // Waits for the count message formatted with 2 before reading the list rows.
        waitFor(() -> host.getString(R.string.plan_list_count, 2).contentEquals(message.getText()));
        LinearLayout list = (LinearLayout) host.findViewById(R.id.list);
        assertEquals(2, list.getChildCount());
        snapshot(host, "PlanListFragment");
        assertEquals("Sunrise Care Homes", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        String codes = ((TextView) list.getChildAt(0).findViewById(R.id.type)).getText().toString();
        // Any eight non-space characters are accepted as the server's code, with all 25 left.
        assertTrue(codes, codes.matches("Code \\S{8}: 25 of 25 left"));
        assertEquals("MCC 310, MNC 260, MEID A0000012345600 to A0000012345699",
                ((TextView) list.getChildAt(1).findViewById(R.id.type)).getText().toString());
        // The first plan's date went as yyyy-MM-dd in Latin digits.
        String until = "valid until " + (Calendar.getInstance().get(Calendar.YEAR) + 1) + "-01-31";
        String details = ((TextView) list.getChildAt(0).findViewById(R.id.desc)).getText().toString();
        assertTrue(details, details.contains(until));
    }

    /**
     * Fills every device-plan field; only the MEID end changes between calls, a nine-character end
     * refused and a fourteen-character one accepted.
     */
    private void fillDevicePlan(String meidEnd) {
        fill(R.id.config_name, "Harbour Telecom seniors");
        fill(R.id.config_title, "Large Launcher for Harbour phones");
        fill(R.id.config_country, "Germany");
        fill(R.id.email, "partners@harbour-telecom.example");
        fill(R.id.config_mcc, "310");
        fill(R.id.config_mnc, "260");
        fill(R.id.config_meid_start, "A0000012345600");
        fill(R.id.config_meid_end, meidEnd);
    }

    /**
     * Confirms the picker on the date it opens with and checks the date field is no longer empty.
     */
    private void pickTodayAsValidDate() {
        host.findViewById(R.id.pick_valid_date).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(text(R.id.config_valid_date).isEmpty());
    }

    /**
     * Polls until the latest dialog is showing with the expected message, then dismisses it and
     * idles so the next notice is looked for in a new dialog.
     */
    private void waitForNotice(int textId) throws Exception {
        String expected = host.getString(textId);
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.message);
            return message != null && dialog.isShowing() && expected.contentEquals(message.getText());
        });
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    /**
     * Idles after the click so validation errors and dialogs are in place before the caller
     * asserts.
     */
    private void submit() {
        host.findViewById(R.id.commit_btn).performClick();
        idle();
    }

    private void fill(int id, String value) {
        ((TextView) host.findViewById(id)).setText(value);
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the field has no error, otherwise a String, so assertEquals compares like
     * types.
     */
    private CharSequence error(int id) {
        CharSequence error = ((TextView) host.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
