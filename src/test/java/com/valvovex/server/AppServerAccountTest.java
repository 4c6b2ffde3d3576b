/*
 * Runs UserAccount's device-account, register, login and profile calls, and InAppProducts'
 * lookups, against an AppServer started for each test in a temporary folder. startServer points
 * the valvovex.server system property at that server, nulls the network singletons so they are
 * rebuilt for it, resets ServiceFactory and deletes the stored account file. stopServer undoes the
 * server and the property. Session state is read through a new CookieStore on each check.
 * restartNetwork is reused in the middle of a test to act as a restart of the app.
 */
package com.valvovex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.valvovex.LauncherApplication;
import com.valvovex.common.util.DigestUtil;
import com.valvovex.network.AppCookieJar;
import com.valvovex.network.CookieStore;
import com.valvovex.network.HttpClientFactory;
import com.valvovex.network.ServiceFactory;
import com.valvovex.server.entity.ApiResult;
import com.valvovex.server.entity.LoginData;
import com.valvovex.server.entity.ProductScore;
import com.valvovex.server.entity.UserProfileData;
import com.valvovex.stubs.server.AppServer;
import com.valvovex.utils.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import retrofit2.adapter.rxjava.HttpException;

/**
 * The account calls of UserAccount, through ServiceFactory, HttpClientFactory, AppCookieJar,
 * CookieStore and TokenAuthenticator, against the app server's stand-in started here.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServerAccountTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String baseUrl;

    @Before
    public void startServer() throws Exception {
        // The URL returned here is kept, and both the system property and sessionCookies are built
        // from it.
        baseUrl = AppServer.start(0, tmp.newFolder("server"));
        System.setProperty("valvovex.server", baseUrl);
        // The property is set before the singletons are nulled and ServiceFactory is reset, so the
        // client built on the next call can pick up this test's server.
        restartNetwork();
        ServiceFactory.reset();
        // a fresh device: no account file left by an earlier test
        new File(StoragePaths.rootDir, ".ua.prop").delete();
    }

    @After
    public void stopServer() {
        AppServer.stop();
        System.clearProperty("valvovex.server");
    }

    @Test
    public void registerLogInAndAutoRegister() {
        LauncherApplication app = LauncherApplication.getInstance();

        // a device account is made on the server and kept; its derived password logs in
        UserAccount.AccountInfo device = UserAccount.getOrCreateAccount(app).toBlocking().single();
        assertEquals(16, device.account.length());
        // The device password is DigestUtil.md5Mid16 of the 16-character account name. A
        // successful loginSync with it shows that the account stored on the server used that
        // derived password.
        assertTrue(UserAccount.loginSync(device.account, DigestUtil.md5Mid16(device.account)).isSuccess);

        assertTrue(UserAccount.registerAccount(account("grandma", "secret1")).toBlocking().single().isSuccess);
        // A second registration of the same name, even with another password, is refused, and its
        // error is keyed by the field name "account".
        ApiResult<Object> again = UserAccount.registerAccount(account("grandma", "other12")).toBlocking().single();
        assertFalse(again.isSuccess);
        assertTrue(again.errMessages.containsKey("account"));

        ApiResult<LoginData> wrong = UserAccount.login("grandma", "secret2").toBlocking().single();
        assertFalse(wrong.isSuccess);
        assertNotNull(wrong.message);
        // A refused login must not leave a cookie in the store. This is why the later count of 1
        // shows exactly the session from the successful login.
        assertTrue(sessionCookies().isEmpty());

        assertTrue(UserAccount.login("grandma", "secret1").toBlocking().single().isSuccess);
        assertEquals(1, sessionCookies().size());
        ApiResult<UserProfileData> profile = UserAccount.fetchUserProfile().toBlocking().single();
        assertTrue(profile.isSuccess);
        assertEquals("grandma", profile.data.user.account);
        // A freshly registered account starts with a score of 0.
        assertEquals(0, profile.data.user.score);
    }

    @Test
    public void sessionSurvivesRestartAndA401LogsInAgain() throws Exception {
        LauncherApplication app = LauncherApplication.getInstance();
        assertTrue(UserAccount.registerAccount(account("grandpa", "secret1")).toBlocking().single().isSuccess);
        assertTrue(UserAccount.login("grandpa", "secret1").toBlocking().single().isSuccess);

        // a new cookie jar reads the session back from the preferences
        restartNetwork();
        // The count comes from a new CookieStore and the profile call goes through the rebuilt
        // client, so together they show that the session came back after the singletons were
        // dropped.
        assertEquals(1, sessionCookies().size());
        assertEquals("grandpa", UserAccount.fetchUserProfile().toBlocking().single().data.user.account);

        // session gone, no password saved: the 401 stays a 401
        ServiceFactory.clearCookies();
        // assertProfileRefused passes only on an HttpException with code 401. A success or any
        // other exception fails the test.
        assertProfileRefused();

        // session gone, the saved password is wrong: the re-login fails (HTTP 200) and ends there
        save(app, "grandpa", "wrong12");
        // The wrong saved password must give a 401 again, not a retry loop or a different error.
        assertProfileRefused();

        // session gone, the right password saved: TokenAuthenticator logs in again and repeats the call
        save(app, "grandpa", "secret1");
        // Unlike the two steps above, this call succeeds although no cookie was held when it
        // started.
        ApiResult<UserProfileData> profile = UserAccount.fetchUserProfile().toBlocking().single();
        assertTrue(profile.isSuccess);
        assertEquals("grandpa", profile.data.user.account);
        // After the login made behind the scenes, the store again holds exactly one session
        // cookie.
        assertEquals(1, sessionCookies().size());
    }

    @Test
    public void productsComeFromTheDataFile() throws Exception {
        // The path is relative to the working directory. The expected values are read from the
        // stub server's data file, so they follow any edit to that file.
        JsonElement products = JsonParser.parseString(new String(Files.readAllBytes(
                new File("stubs/com/valvovex/stubs/server/data/products.json").toPath()), StandardCharsets.UTF_8));
        // -1 is kept if the SKU is not found in the file.
        int ttsScore = -1;
        int lockId = -1;
        for (JsonElement p : products.getAsJsonArray()) {
            String sku = p.getAsJsonObject().get("gSKU").getAsString();
            if (sku.equals("enable_tts")) {
                ttsScore = p.getAsJsonObject().get("score").getAsInt();
            } else if (sku.equals("launcher_lock")) {
                lockId = p.getAsJsonObject().get("id").getAsInt();
            }
        }
        ProductScore tts = InAppProducts.findProductScore("enable_tts").toBlocking().single();
        assertEquals(ttsScore, tts.score);
        assertEquals(lockId, (int) InAppProducts.getProductId("launcher_lock").toBlocking().single());
        // An unknown SKU is not an error: findProductScore emits null and getProductId emits -1.
        assertNull(InAppProducts.findProductScore("no_such_sku").toBlocking().single());
        assertEquals(-1, (int) InAppProducts.getProductId("no_such_sku").toBlocking().single());
    }

    private static UserAccount.AccountInfo account(String name, String password) {
        UserAccount.AccountInfo ai = new UserAccount.AccountInfo();
        ai.account = name;
        ai.password = password;
        ai.email = name + "@example.org";
        ai.realname = name;
        ai.phoneNumber = "5550100";
        return ai;
    }

    /** The session cookies the app's own store holds for the server. */
    private List<Cookie> sessionCookies() {
        // A new store over the application is built on each call. get with the base URL returns
        // the cookies it holds for that server.
        return new CookieStore(LauncherApplication.getInstance()).get(HttpUrl.parse(baseUrl));
    }

    private static void assertProfileRefused() {
        try {
            // Through toBlocking, a non-2xx reply surfaces as Retrofit's HttpException, which the
            // catch below checks.
            UserAccount.fetchUserProfile().toBlocking().single();
            fail("profile answered without a session");
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
    }

    /** saveAccount writes on its own thread: wait until the account reads back. */
    private static void save(LauncherApplication app, String name, String password) throws InterruptedException {
        // saveAccount returns before the write is done, so the loop below waits for it.
        UserAccount.saveAccount(app, account(name, password), false);
        // Polls at most 200 times with 20 ms sleeps, about 4 s. The null check comes first so that
        // getUserInfo().password is read only once an account exists, and the loop ends as soon as
        // the saved password matches.
        for (int i = 0; i < 200 && (app.getUserInfo() == null || !password.equals(app.getUserInfo().password)); i++) {
            Thread.sleep(20);
        }
        // If the wait ran out, this assertion reports what was read instead of the test going on
        // with an old account.
        assertEquals(password, app.getUserInfo().password);
    }

    /**
     * As after a restart of the app: the client, its cookie jar and the Retrofit are built anew
     * (they are singletons that would otherwise outlive this test's application).
     */
    private static void restartNetwork() throws Exception {
        // Each of the nine class and field-name pairs is tried. A name a class lacks throws
        // NoSuchFieldException and is skipped. Nulling a field makes the next getInstance or
        // factory call build a new object.
        for (Class<?> type : new Class<?>[]{AppCookieJar.class, HttpClientFactory.class, ServiceFactory.class}) {
            for (String name : new String[]{"instance", "client", "retrofit"}) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(null, null);
                } catch (NoSuchFieldException e) {
                    // not this class's singleton
                }
            }
        }
    }
}
