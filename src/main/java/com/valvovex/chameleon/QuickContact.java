package com.valvovex.chameleon;

/**
 * One quick contact of a backup (contacts/contacts.json) or one SOS contact (contacts/sos.json):
 * the contact's name, first phone number, the file name of its photo under contacts/photo, and
 * the home-screen widget it sits in (null for SOS contacts).
 */
public class QuickContact {
    public String name;
    public String number;
    public String photo;
    public Long widgetId;
}
