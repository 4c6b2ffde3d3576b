/*
 * Holds a list of contacts with a long timestamp, both public fields.
 */
package com.valvovex.model;

import com.valvovex.contact.Contact;

import java.util.List;

public class ContactsSnapshot {

    public List<Contact> contacts;

    public long timestamp;
}
