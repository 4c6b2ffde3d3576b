/*
 * Runs the login flow against a local server that StandIn starts in a fresh temporary folder for
 * each test: BackupFragment's login prompt opens LoginActivity, a new account registers, the same
 * account name is refused at the account field, a wrong password is refused, and the right one is
 * accepted. LauncherApplication's token and user info are the state each step checks, and
 * ServiceFactory.reset drops the token to begin a second session. A separate test checks that an
 * empty password is refused on the form and no account is saved.
 */
package com.valvovex.user;

import static com.valvovex.settings.backup.FragmentHostActivity.idle;
import static com.valvovex.settings.backup.FragmentHostActivity.snapshot;
import static com.valvovex.settings.backup.FragmentHostActivity.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valvovex.LauncherApplication;
import com.valvovex.largelauncher.R;
import com.valvovex.network.ServiceFactory;
import com.valvovex.news.StandIn;
import com.valvovex.server.UserAccount;
import com.valvovex.settings.backup.BackupFragment;
import com.valvovex.settings.backup.FragmentHostActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics and a fixed screen size give snapshot a real bitmap of known dimensions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginActivityTest {

    /**
     * JUnit deletes the folder after each test, so each server start gets an empty directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startServer() throws Exception {
        StandIn.start(tmp);
    }

    @After
    public void stopServer() {
        StandIn.stop();
    }

    @Test
    public void registersThenLogsInOnlyWithTheRightPassword() throws Exception {
        LauncherApplication app = LauncherApplication.getInstance();
        // The steps below rely on starting logged out, with no token and no account.
        assertFalse(app.hasToken());
        assertFalse(app.hasAccount());

        // Not logged in: the backup screen asks for a login and opens LoginActivity.
        FragmentHostActivity host = FragmentHostActivity.host(new BackupFragment());
        host.findViewById(R.id.backup).performClick();
        idle();
        // Confirming the login prompt is what starts LoginActivity; its intent is then used to
        // build that activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        // Register a new account.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        // switch_mode turns the form to registration, which adds the email and real name fields
        // filled next.
        login.findViewById(R.id.switch_mode).performClick();
        fill(login, R.id.account, "rosa_meier");
        fill(login, R.id.password, "garden77");
        fill(login, R.id.email, "rosa.meier@example.org");
        fill(login, R.id.realname, "Rosa Meier");
        login.findViewById(R.id.commit_btn).performClick();
        // The request completes off the main thread; waitFor idles the main looper until the
        // activity is finishing and the user info has been stored.
        waitFor(() -> login.isFinishing() && app.getUserInfo() != null);
        assertTrue(app.hasToken());
        assertEquals("rosa_meier", app.getUserInfo().account);
        assertEquals("garden77", app.getUserInfo().password);

        // The same name again: the server's complaint shows at the account field.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.switch_mode).performClick();
        fill(again, R.id.account, "rosa_meier");
        fill(again, R.id.password, "tulips88");
        fill(again, R.id.email, "rosa@example.org");
        again.findViewById(R.id.commit_btn).performClick();
        // The server's refusal is set as an error on the account field, not on the message line.
        waitFor(() -> ((EditText) again.findViewById(R.id.account)).getError() != null);
        assertTrue(((EditText) again.findViewById(R.id.account)).getError().toString().contains("exists"));
        assertFalse(again.isFinishing());
        snapshot(again, "LoginActivity_register");

        // A new session, as on another phone: a wrong password is refused and nothing is kept.
        ServiceFactory.reset();
        assertFalse(app.hasToken());
        LoginActivity wrong = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(wrong, R.id.account, "rosa_meier");
        fill(wrong, R.id.password, "garden78");
        wrong.findViewById(R.id.commit_btn).performClick();
        TextView message = (TextView) wrong.findViewById(R.id.message);
        // A refused password shows as text in the message view, so the wait is for any text there.
        waitFor(() -> message.getText().length() > 0);
        assertTrue(message.getText().toString(), message.getText().toString().contains("wrong"));
        assertFalse(wrong.isFinishing());
        assertFalse(app.hasToken());
        snapshot(wrong, "LoginActivity_wrongPassword");

        // The right password logs in, keeps the password for the 401 re-login, and closes.
        fill(wrong, R.id.password, "garden77");
        // Runs the main looper before the second click on the same commit button.
        idle();
        wrong.findViewById(R.id.commit_btn).performClick();
        waitFor(wrong::isFinishing);
        assertTrue(app.hasToken());
        // The password is kept in the user info after a successful login.
        assertEquals("garden77", app.getUserInfo().password);
    }

    @Test
    public void emptyPasswordIsNotSent() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, R.id.account, "rosa_meier");
        login.findViewById(R.id.commit_btn).performClick();
        idle();
        // The empty password is rejected locally with the invalid string as the field's error.
        assertEquals(login.getString(R.string.invalid), ((EditText) login.findViewById(R.id.password)).getError());
        assertFalse(login.isFinishing());
        // loadAccount returns null, so nothing was saved for the account.
        assertNull(UserAccount.loadAccount(login));
    }

    /**
     * Each id must name an EditText in the layout, or the cast fails.
     */
    private static void fill(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
