/*
 * Holds a title with mobile and desktop URL strings for login.
 */
package com.valvovex.server.entity;

public class LoginData {
    public String title;
    public String mobileURL;
    public String desktopURL;
}
