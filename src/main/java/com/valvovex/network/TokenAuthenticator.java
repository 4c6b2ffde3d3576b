/*
 * When a response demands authentication, logs in again synchronously with the saved account and
 * password, then asks OkHttp to resend the original request. Returning null instead hands the
 * failed response back to the caller.
 */
package com.valvovex.network;

import android.text.TextUtils;

import com.valvovex.LauncherApplication;
import com.valvovex.common.util.LogUtil;
import com.valvovex.server.UserAccount;
import com.valvovex.server.entity.ApiResult;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class TokenAuthenticator implements Authenticator {
    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // Log in again synchronously with the saved account
        UserAccount.AccountInfo userInfo = LauncherApplication.getInstance().getUserInfo();
        LogUtil.debug("TokenAuthenticator", "401 auto authenticate, user=" + userInfo);
        // With no saved account, or an empty password, there is nothing to log in with, so the
        // caller gets the failed response.
        if (userInfo == null || TextUtils.isEmpty(userInfo.password)) {
            return null;
        }
        ApiResult result =
                UserAccount.loginSync(userInfo.account, userInfo.password);
        if (result != null && result.isSuccess) {
            // An unchanged copy of the request. It carries no new credentials of its own and goes
            // through the client's interceptors and cookie jar again when resent.
            return response.request().newBuilder().build();
        }

        return null;
    }
}
