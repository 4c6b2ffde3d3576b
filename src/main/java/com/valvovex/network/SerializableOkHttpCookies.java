package com.valvovex.network;

import android.support.annotation.Keep;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

/**
 * A {@link Serializable} wrapper for an OkHttp {@link Cookie}.
 */
@Keep
public class SerializableOkHttpCookies implements Serializable {

    static final long serialVersionUID = -4525990358377164561L;

    private final transient Cookie cookies;
    private transient Cookie clientCookies;

    public SerializableOkHttpCookies(Cookie cookies) {
        this.cookies = cookies;
    }

    public Cookie getCookies() {
        Cookie bestCookies = this.cookies;
        if (clientCookies != null) {
            bestCookies = clientCookies;
        }
        return bestCookies;
    }

    // ----------------------------- Custom serialization
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookies.a());
        out.writeObject(cookies.b());
        out.writeLong(cookies.d());
        out.writeObject(cookies.f());
        out.writeObject(cookies.g());
        out.writeBoolean(cookies.i());
        out.writeBoolean(cookies.h());

        // hostOnly flag
        out.writeBoolean(cookies.e());
        out.writeBoolean(cookies.c());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();

        // hostOnly flag
        boolean hostOnly = in.readBoolean();
        // the last flag is read but not applied to the rebuilt cookie
        in.readBoolean();

        Cookie.Builder builder = new Cookie.Builder().a(name).b(value).a(expiresAt);
        builder = hostOnly ? builder.d(domain) : builder.c(domain);

        builder = builder.e(path);
        if (secure) builder = builder.a();
        if (httpOnly) builder = builder.b();

        clientCookies = builder.c();
    }

}
