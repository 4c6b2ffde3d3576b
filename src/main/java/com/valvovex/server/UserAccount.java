/*
 * Manages the user's server account: calls for login, registration, automatic registration,
 * profile edits and profile lookup, plus local storage of the credentials. Credentials live in
 * SecurePreferences (user.xml) and, as a backup, in an AES-encrypted properties file under
 * StoragePaths.rootDir. loadAccount reads the preferences first and falls back to that file.
 * getOrCreateAccount returns a stored account, or else derives one from the device id, registers
 * it and saves it. Successful login, register and edit calls rewrite the backup file with the
 * account name and an empty password.
 */
package com.valvovex.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valvovex.common.util.DeviceIds;
import com.valvovex.common.util.DigestUtil;
import com.valvovex.common.util.SystemUtil;
import com.valvovex.network.ServiceFactory;
import com.valvovex.server.entity.ApiResult;
import com.valvovex.server.entity.LoginData;
import com.valvovex.server.entity.UserProfileData;
import com.valvovex.utils.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.Properties;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class UserAccount {

    /**
     * Holds the credentials and profile fields, and is Parcelable so it can travel in an Intent or
     * Bundle.
     */
    public static class AccountInfo implements Parcelable {
        public String account;
        public String password;
        public String email;
        public String phoneNumber;
        public String realname;
        public int score;

        @Override
        public String toString() {
            return "User{" +
                    "account='" + account + '\'' +
                    ", password='" + password + '\'' +
                    ", email='" + email + '\'' +
                    ", phoneNumber='" + phoneNumber + '\'' +
                    ", realname='" + realname + '\'' +
                    ", score=" + score +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The Parcel constructor must read the fields back in exactly this order, so adding a
            // field means changing both places.
            dest.writeString(this.account);
            dest.writeString(this.password);
            dest.writeString(this.email);
            dest.writeString(this.phoneNumber);
            dest.writeString(this.realname);
            dest.writeInt(this.score);
        }

        public AccountInfo() {
        }

        protected AccountInfo(Parcel in) {
            this.account = in.readString();
            this.password = in.readString();
            this.email = in.readString();
            this.phoneNumber = in.readString();
            this.realname = in.readString();
            this.score = in.readInt();
        }

        /**
         * Android needs this static CREATOR field to rebuild AccountInfo from a Parcel and to
         * allocate arrays of it.
         */
        public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
            @Override
            public AccountInfo createFromParcel(Parcel source) {
                return new AccountInfo(source);
            }

            @Override
            public AccountInfo[] newArray(int size) {
                return new AccountInfo[size];
            }
        };
    }

    public interface UserService {
        @FormUrlEncoded
        @POST("user-login.json")
        rx.Observable<ApiResult<LoginData>> login(@Field("account") String account, @Field("password") String password);

        /**
         * Same endpoint as login, but returned as a Call that loginSync executes on the calling
         * thread.
         */
        @FormUrlEncoded
        @POST("user-login.json")
        Call<ApiResult<LoginData>> loginCall(@Field("account") String account, @Field("password") String password);

        /**
         * The server receives the new password twice, as password1 and password2.
         */
        @FormUrlEncoded
        @POST("user-register.json")
        rx.Observable<ApiResult<Object>> register(@Field("account") String account, @Field("realname") String realname,
                                                        @Field("phone") String phone, @Field("email") String email,
                                                        @Field("password1") String password1, @Field("password2") String password2);

        @FormUrlEncoded
        @POST("user-autoreg.json")
        rx.Observable<ApiResult<Object>> autoRegister(@Field("account") String account, @Field("email") String email,
                                                                @Field("password") String password);

        /**
         * The {account} path segment names the account being edited, while the account field
         * carries the value to store.
         */
        @FormUrlEncoded
        @POST("user-edit-{account}.json")
        rx.Observable<ApiResult<Object>> editUser(
                @Path("account") String pathAccount,
                @Field("account") String account, @Field("email") String email,
                @Field("phone") String phone, @Field("realname") String realname,
                @Field("password1") String password1, @Field("password2") String password2,
                @Field("oldPwd") String oldPwd);

        @GET("user-profile.json")
        rx.Observable<ApiResult<UserProfileData>> getUserProfile();
    }

    public static rx.Observable<ApiResult<LoginData>> login(final String account, final String password) {

        UserService service = ServiceFactory.createService(UserService.class);
        ServiceFactory.reset();

        return service.login(account, password)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(apiResult -> {
                    // A null result or a failed login leaves the backup file untouched.
                    if (apiResult != null && apiResult.isSuccess) {
                        // backup use name
                        saveAccountToFile(account, "");
                    }
                    return apiResult;
                });
    }

    /**
     * Blocks the calling thread for the whole request, so on Android it must run off the main
     * thread. Returns response.body(), which Retrofit leaves null for a non-2xx response. Also
     * returns null on an IOException; other exceptions propagate.
     */
    public static ApiResult<LoginData> loginSync(final String account, final String password) {
        UserService service = ServiceFactory.createService(UserService.class);
        Call<ApiResult<LoginData>> loginCall = service.loginCall(account, password);
        try {
            retrofit2.Response<ApiResult<LoginData>> response = loginCall.execute();
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static rx.Observable<ApiResult<Object>> registerAccount(final AccountInfo accountInfo) {
        ServiceFactory.reset();
        // The same password fills both password fields, so the two always match.
        return ServiceFactory.createService(UserService.class)
                .register(accountInfo.account,
                        accountInfo.realname,
                        accountInfo.phoneNumber,
                        accountInfo.email,
                        accountInfo.password,
                        accountInfo.password)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(apiResult -> {
                    if (apiResult != null && apiResult.isSuccess) {
                        // backup use name
                        saveAccountToFile(accountInfo.account, "");
                    }
                    return apiResult;
                });
    }

    public static rx.Observable<ApiResult<Object>> editAccount(final String oldAccount,
                                                                                 final AccountInfo accountInfo,
                                                                                 final String oldPassword) {
        // oldAccount goes into the URL path and oldPassword into oldPwd. subscribeOn placed after
        // map still moves the network subscription onto the io scheduler.
        return ServiceFactory.createService(UserService.class)
                .editUser(oldAccount,
                        accountInfo.account,
                        accountInfo.email,
                        accountInfo.phoneNumber,
                        accountInfo.realname,
                        accountInfo.password,
                        accountInfo.password,
                        oldPassword)
                .map(apiResult -> {
                    if (apiResult != null && apiResult.isSuccess) {
                        // backup use name
                        saveAccountToFile(accountInfo.account, "");
                    }
                    return apiResult;
                })
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Emits one item: a stored account at once with no network call, or else the outcome of
     * automatic registration.
     */
    public static rx.Observable<AccountInfo> getOrCreateAccount(final Context context) {
        AccountInfo ai = loadAccount(context);
        if (ai != null) {
            return rx.Observable.just(ai);
        }

        final AccountInfo newAccount = new AccountInfo();
        // The account is DigestUtil.md5Mid16 of the device id, and the password is the same
        // function applied to the account, so nothing random enters either value.
        newAccount.account = DigestUtil.md5Mid16(DeviceIds.forContext(context).id().toString());
        newAccount.password = DigestUtil.md5Mid16(newAccount.account);
        newAccount.email = newAccount.account + "@users.example";

        // register on api server
        return ServiceFactory.createService(UserService.class)
                .autoRegister(newAccount.account, newAccount.email, newAccount.password)
                // use api result to decide whether it is saved locally
                .map(apiResult -> {
                    if (apiResult != null) {
                        // Success, or a failure whose errMessages has an account or email key,
                        // saves the generated account in preferences and the backup file and emits
                        // it. Any other failure emits null.
                        if (apiResult.isSuccess ||
                                (apiResult.errMessages != null
                                        && (apiResult.errMessages.containsKey("account")
                                        || apiResult.errMessages.containsKey("email")))) {
                            saveAccount(context, newAccount, true);
                        } else  {
                            return null;
                        }
                    }
                    // A null apiResult skips saving but still emits newAccount, so the next call
                    // generates and registers the account again.
                    return newAccount;
                })
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Writes on a new thread and returns at once, so a loadAccount that runs right after may not
     * see the new values yet. With syncFile set, the backup file receives the real password
     * instead of an empty one.
     */
    public static void saveAccount(final Context context, final AccountInfo accountInfo, boolean syncFile) {
        new Thread(() -> {
            com.securepreferences.SecurePreferences shared = new com.securepreferences.SecurePreferences(context, "CHANGE_ME_SECRET", "user.xml");
            // apply() saves in the background and reports no failure to the caller.
            shared.edit()
                    .putString("account", accountInfo.account)
                    .putString("password", accountInfo.password)
                    .putString("email", accountInfo.email)
                    .putString("phoneNumber", accountInfo.phoneNumber)
                    .putString("realname", accountInfo.realname)
                    .putInt("score", accountInfo.score)
                    .apply();

            if (syncFile) {
                // backup use name
                saveAccountToFile(accountInfo.account, accountInfo.password);
            }
        }).start();
    }

    /**
     * Only the account key decides the source: when it is present, the other fields come from the
     * preferences, with null or 0 for any that are missing.
     */
    public static AccountInfo loadAccount(final Context context) {
        // try from SharedPref first
        SharedPreferences shared = new com.securepreferences.SecurePreferences(context, "CHANGE_ME_SECRET", "user.xml");
        String account = shared.getString("account", null);
        AccountInfo ai = null;
        if (account == null) {
            // The file holds only account and password, so an account loaded from it has null
            // email, phone and realname and a score of 0.
            ai = loadAccountFromFile();
            if (ai != null) {
                return ai;
            }
            return null;
        }

        ai = new AccountInfo();
        ai.account = account;
        ai.password = shared.getString("password", null);
        ai.email = shared.getString("email", null);
        ai.realname = shared.getString("realname", null);
        ai.phoneNumber = shared.getString("phoneNumber", null);
        ai.score = shared.getInt("score", 0);
        return ai;
    }

    /**
     * The leading dot hides the file in ordinary directory listings; reading and writing use the
     * same path.
     */
    private static final String accountFile = StoragePaths.rootDir + "/.ua.prop";

    private static AccountInfo loadAccountFromFile() {
        // Without mounted external storage, the backup is treated as absent.
        if (!SystemUtil.isSdCardMounted()) {
            return null;
        }

        Properties props = new Properties();
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(accountFile);
            props.load(inputStream);
            String rawu = props.getProperty("u");
            String rawp = props.getProperty("p");
            // Both values must be non-empty. Otherwise, as with a missing file
            // (FileNotFoundException is an IOException) or a decryption failure, the method
            // returns null.
            if (!TextUtils.isEmpty(rawu) && !TextUtils.isEmpty(rawp)) {
                AccountInfo ai = new AccountInfo();
                ai.account = com.scottyab.aescrypt.AESCrypt.decrypt("CHANGE_ME_SECRET", rawu);
                ai.password = com.scottyab.aescrypt.AESCrypt.decrypt("CHANGE_ME_SECRET", rawp);
                return ai;
            }
        } catch (IOException e) {
            return null;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, and failures while closing are ignored.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) { }
        }
        return null;
    }

    private static void saveAccountToFile(final String account, final String password) {
        if (!SystemUtil.isSdCardMounted()) {
            return;
        }
        Properties props = new Properties();
        OutputStream outputStream = null;
        try {
            File confFile = new File(accountFile);
            // Creates the parent directories on first use so the stream can open the file.
            if (!confFile.getParentFile().exists()) {
                confFile.getParentFile().mkdirs();
            }
            if (!confFile.exists()) {
                confFile.createNewFile();
            }
            // FileOutputStream truncates the file, so each save replaces the previous u and p; if
            // encryption then fails, the file is left empty.
            outputStream = new FileOutputStream(confFile);
            try {
                String cipherT = com.scottyab.aescrypt.AESCrypt.encrypt("CHANGE_ME_SECRET", account);
                String cipherP = com.scottyab.aescrypt.AESCrypt.encrypt("CHANGE_ME_SECRET", password);

                // These short keys u and p are the ones loadAccountFromFile reads back.
                props.setProperty("u", cipherT);
                props.setProperty("p", cipherP);
                props.store(outputStream, null);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            // Errors are only printed; callers get no signal that the backup failed.
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes no arguments, and unlike login and the other account calls its result is not stored
     * locally.
     */
    public static rx.Observable<ApiResult<UserProfileData>> fetchUserProfile() {
        return ServiceFactory.createService(UserService.class)
                .getUserProfile()
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

}
