/*
 * Gson model of a user account. It carries login, contact, tracking and profile fields, almost all
 * as strings, with an int score and nested real names.
 */
package com.valvovex.server.entity;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class UserProfile {
    public String id;
    public String account;
    public String password;
    public String rank;
    @Expose
    @SerializedName("public")
    public String public_;
    public String maxLogin;
    public String locked;
    public String email;
    public String emailCertified;
    public String phone;
    public String mobile;
    public String qq;
    public String company;
    public String avatar;
    public String fails;
    public String visits;
    public String ip;
    public String os;
    public String browser;
    public String join;
    public String last;
    public String reset;
    public String admin;
    public String realname;
    public Realnames realnames;
    public String nickname;
    public String yahoo;
    public String skype;
    public String gtalk;
    public String wangwang;
    public String birthday;
    public String gender;
    public String address;
    public String zipcode;
    public String site;
    public String referer;
    public int score;
    public String lang;

    /**
     * Holds the real name in three variants under the keys cn, en and tw.
     */
    @Keep
    public static class Realnames {
        public String cn;
        public String en;
        public String tw;
    }
}
