/*
 * Holds one contact as ContactUtils loads or edits it: aggregate and raw ids, lookup key and URI,
 * display name, sort key, photo id and a list of phone numbers. Both this class and the nested
 * PhoneNumber implement Parcelable, and each constructor reads its fields in exactly the order its
 * writeToParcel writes them.
 */
package com.valvovex.contact;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class Contact implements Parcelable{
    /**
     * Null until a raw contact is known; the ContactUtils parse methods reset it to null, and
     * createContact fills it from the insert result.
     */
    private Long rawContactId = null;
    private Long contactId;

    private Uri lookupUri;

    private String lookupKey;

    private String displayName;

    private List<PhoneNumber> phoneNumbers = new ArrayList<>();

    private Long photoId = null;

    /**
     * Set only by the sorted query path and carried through parceling; nothing here reads it back.
     */
    private String sortKey;


    public Contact() {}

    /**
     * Must read in the order writeToParcel writes: raw id, contact id, lookup URI, lookup key,
     * name, sort key, phones, photo id. The Long fields go through readValue, so null survives the
     * round trip.
     */
    protected Contact(Parcel in) {
        rawContactId = (Long) in.readValue(Long.class.getClassLoader());
        contactId = (Long) in.readValue(Long.class.getClassLoader());
        lookupUri = in.readParcelable(Uri.class.getClassLoader());
        lookupKey = in.readString();
        displayName = in.readString();
        sortKey = in.readString();
        phoneNumbers = in.createTypedArrayList(PhoneNumber.CREATOR);
        photoId = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    public Long getRawContactId() {
        return rawContactId;
    }

    public void setRawContactId(Long rawContactId) {
        this.rawContactId = rawContactId;
    }

    public Long getContactId() {
        return contactId;
    }

    public void setContactId(Long contactId) {
        this.contactId = contactId;
    }

    public Uri getLookupUri() {
        return lookupUri;
    }

    public void setLookupUri(Uri lookupUri) {
        this.lookupUri = lookupUri;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void addPhoneNumber(String phoneNumber) {
        PhoneNumber pn = new PhoneNumber();
        pn.number = phoneNumber;
        addPhoneEntry(pn);
    }

    public void addPhoneEntry(PhoneNumber phoneNumber) {
        phoneNumbers.add(phoneNumber);
    }

    /**
     * Returns an empty string rather than null when the list is empty; the placeholder entry that
     * ContactUtils adds also gives an empty string.
     */
    public String getFirstPhoneNumber() {
        return phoneNumbers.size() > 0 ? phoneNumbers.get(0).number : "";
    }

    public Long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(Long photoId) {
        this.photoId = photoId;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(rawContactId);
        dest.writeValue(contactId);
        dest.writeParcelable(lookupUri, 0);
        dest.writeString(lookupKey);
        dest.writeString(displayName);
        dest.writeString(sortKey);
        dest.writeTypedList(phoneNumbers);
        dest.writeValue(photoId);
    }

    public static class PhoneNumber implements Parcelable {
        public String number;

        public int type = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        /**
         * -1 marks a number not yet stored in the contacts provider; ContactUtils.updateContact
         * inserts such entries and updates those that carry a real row id.
         */
        public long id = -1;


        public PhoneNumber() {
        }

        /**
         * Reads id, number and type in the same order writeToParcel writes them.
         */
        protected PhoneNumber(Parcel in) {
            id = in.readLong();
            number = in.readString();
            type = in.readInt();
        }

        public static final Creator<PhoneNumber> CREATOR = new Creator<PhoneNumber>() {
            @Override
            public PhoneNumber createFromParcel(Parcel in) {
                return new PhoneNumber(in);
            }

            @Override
            public PhoneNumber[] newArray(int size) {
                return new PhoneNumber[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(number);
            dest.writeInt(type);
        }
    }
}
