/*
 * Lets an OkHttp Cookie, which is not Serializable itself, travel through Java serialization.
 * writeObject stores the cookie's fields one by one, and readObject builds a new Cookie from them.
 * getCookie then returns that rebuilt cookie in place of the wrapped one, which doesn't survive
 * the round trip.
 */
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

    /**
     * Kept fixed so streams written earlier still read back; changing it makes them fail with
     * InvalidClassException.
     */
    static final long serialVersionUID = -4525990358377164561L;

    /**
     * Transient because Cookie can't be serialized, so it is null in a deserialized copy.
     */
    private final transient Cookie cookie;
    private transient Cookie clientCookie;

    public SerializableOkHttpCookies(Cookie cookie) {
        this.cookie = cookie;
    }

    /**
     * Prefers clientCookie, which is set only by readObject; a wrapper that was never deserialized
     * returns the cookie it was built with.
     */
    public Cookie getCookie() {
        Cookie bestCookie = this.cookie;
        if (clientCookie != null) {
            bestCookie = clientCookie;
        }
        return bestCookie;
    }

    // ----------------------------- Custom serialization
    private void writeObject(ObjectOutputStream out) throws IOException {
        // This order is the stream format: readObject must read the same nine values, with the
        // same types, in the same order.
        out.writeObject(cookie.name());
        out.writeObject(cookie.value());
        out.writeLong(cookie.expiresAt());
        out.writeObject(cookie.domain());
        out.writeObject(cookie.path());
        out.writeBoolean(cookie.secure());
        out.writeBoolean(cookie.httpOnly());

        // hostOnly flag
        out.writeBoolean(cookie.hostOnly());
        out.writeBoolean(cookie.persistent());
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

        Cookie.Builder builder = new Cookie.Builder().name(name).value(value).expiresAt(expiresAt);
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);

        builder = builder.path(path);
        if (secure) builder = builder.secure();
        if (httpOnly) builder = builder.httpOnly();

        clientCookie = builder.build();
    }

}
