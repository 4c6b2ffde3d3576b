/*
 * Reads and writes the Android contacts provider through the application's ContentResolver. Query
 * methods turn contact rows into Contact objects via parseContactWithPhones, which runs a second
 * query per contact for its phone rows; the lookups by phone number and by name build on the same
 * objects. The write methods each assemble a list of ContentProviderOperations and submit it with
 * one applyBatch call, reporting failure as false rather than throwing. createContact and
 * updateContact use queryContact and getRawContactId to move between the aggregate contact id and
 * the raw contact that owns the data rows.
 */
package com.valvovex.contact;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.valvovex.LauncherApplication;
import com.valvovex.common.util.CommonUtil;
import com.valvovex.common.util.LogUtil;
import com.valvovex.common.util.LookupKeyUtils;
import com.valvovex.contact.Contact.PhoneNumber;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactUtils {
    /**
     * parseContactWithPhones looks columns up by name, so any row source must carry the id,
     * display name, photo id, lookup key and has-phone flag; the sort key is read only by the
     * sorted path.
     */
    public static final String[] CONTACT_PROJECTION = new String[]{
            Contacts._ID, Contacts.DISPLAY_NAME, Contacts.SORT_KEY_PRIMARY,
            Contacts.PHOTO_ID,
            Contacts.LOOKUP_KEY,
            Contacts.HAS_PHONE_NUMBER,
    };

    /**
     * Same columns without the sort key; the legacy path sorts by display name instead and leaves
     * the contact's sort key unset.
     */
    public static final String[] LEGACY_CONTACT_PROJECTION = new String[]{
            Contacts._ID, Contacts.DISPLAY_NAME_PRIMARY,
            Contacts.PHOTO_ID,
            Contacts.LOOKUP_KEY,
            Contacts.HAS_PHONE_NUMBER,
    };

    /**
     * Queries the URI with every column and parses only the first row, including its phone
     * numbers. It returns null when the cursor is null or empty. The URI must resolve to rows
     * carrying the contact columns that parsing reads by name.
     */
    public static Contact queryContact(Uri uri) {
        ContentResolver cr = LauncherApplication.getInstance().getContentResolver();
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor == null)
            return null;
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        cursor.moveToFirst();
        Contact contact = parseContact(cursor, cr);
        cursor.close();
        return contact;
    }

    public static List<Contact> queryContacts(String selection, String[] args) {
        return queryContactsByUri(Contacts.CONTENT_URI, selection, args);
    }

    /**
     * Chooses the query by platform level: Honeycomb and later sort by the localized primary sort
     * key, earlier levels by display name.
     */
    public static List<Contact> queryContactsByUri(Uri uri, String selection, String[] args) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            return queryContactsSorted(uri, selection, args);
        else
            return queryContactsLegacy(uri, selection, args);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static List<Contact> queryContactsSorted(Uri uri, String selection, String[] args) {
        List<Contact> contacts = new ArrayList<>();
        ContentResolver contentResolver = LauncherApplication.getInstance().getContentResolver();
        String sortOrder = Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc";
        Cursor cursor = contentResolver.query(uri, CONTACT_PROJECTION, selection, args, sortOrder);
        if (cursor == null)
            return contacts;

        // Rows are parsed in cursor order, so the list keeps the provider's localized sort. Each
        // contact that has numbers costs one extra phone query.
        while (cursor.moveToNext()) {
            Contact contact = parseContact(cursor, contentResolver);
            if (contact == null)
                continue;
            contact.setSortKey(cursor.getString(cursor.getColumnIndex(Contacts.SORT_KEY_PRIMARY)));
            contacts.add(contact);
        }
        cursor.close();
        return contacts;
    }

    @SuppressWarnings("all")
    private static List<Contact> queryContactsLegacy(Uri uri, String selection, String[] args) {
        List<Contact> contacts = new ArrayList<>();
        ContentResolver contentResolver = LauncherApplication.getInstance().getContentResolver();
        String sortOrder = Contacts.DISPLAY_NAME_PRIMARY + " COLLATE LOCALIZED asc";
        Cursor cursor = contentResolver.query(uri, LEGACY_CONTACT_PROJECTION, selection, args, sortOrder);
        if (cursor == null)
            return contacts;
        while (cursor.moveToNext()) {
            Contact contact = parseContact(cursor, contentResolver);
            if (contact == null)
                continue;
            contacts.add(contact);
        }
        cursor.close();
        return contacts;
    }

    @SuppressWarnings("all")
    public static Contact findContactByPhone(String number) {
        if (TextUtils.isEmpty(number))
            return null;

        String[] projection = {
                PhoneLookup._ID,
                PhoneLookup.DISPLAY_NAME,
                PhoneLookup.PHOTO_ID,
                PhoneLookup.LOOKUP_KEY,
        };
        // Uri.encode escapes characters such as + and spaces, so the whole number travels as a
        // single path segment of the filter URI.
        Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        ContentResolver cr = LauncherApplication.getInstance().getContentResolver();
        Cursor cursor = cr.query(lookupUri, projection, null, null, null);
        Contact contact = null;
        if (cursor != null) {
            // Only the first matching row is used. The phone list holds just the normalized query
            // number, not the contact's stored numbers, and the lookup URI is built from the
            // contact id alone.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                contact = new Contact();
                contact.setDisplayName(cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME)));
                contact.setPhotoId(cursor.getLong(cursor.getColumnIndex(PhoneLookup.PHOTO_ID)));
                contact.setLookupKey(cursor.getString(cursor.getColumnIndex(PhoneLookup.LOOKUP_KEY)));
                contact.setContactId(cursor.getLong(cursor.getColumnIndex(PhoneLookup._ID)));
                contact.setRawContactId(null);
                contact.addPhoneNumber(LookupKeyUtils.normalize(number));
                contact.setLookupUri(ContentUris.withAppendedId(Contacts.CONTENT_URI, contact.getContactId()));
            }
            cursor.close();
        }

        return contact;
    }

    /**
     * A simple query on display name, only the first matched
     * contact returned.
     */
    public static Contact findContactByDisplayName(String displayName) {
        // Matches on exact equality of display name; because the list is sorted, the first match
        // in sort order wins when several contacts share the name.
        List<Contact> contacts = queryContacts(Contacts.DISPLAY_NAME + "=?", new String[]{displayName});
        return CommonUtil.isEmptyCollection(contacts) ? null : contacts.get(0);
    }

    /**
     * Parse a cursor over contacts and generate a contact object
     * with phone numbers.
     *
     * @param cursor     the cursor to be parsed
     * @param contentResolver current content resolver
     * @return the contact object
     */
    public static Contact parseContact(Cursor cursor, ContentResolver contentResolver) {
        return parseContactWithPhones(cursor, contentResolver, true);
    }


    /**
     * The cursor must sit on a row with the contact columns, which are read by name. The raw
     * contact id is left null, and getRawContactId resolves it on demand. When queryAllPhones is
     * false or the has-phone flag is 0, the list gets one placeholder with an empty number and id
     * -1, so callers see an empty first number instead of an empty list.
     */
    @SuppressWarnings("all")
    public static Contact parseContactWithPhones(Cursor cursor, ContentResolver cr, boolean queryAllPhones) {
        Contact contact = new Contact();
        int idIndex = cursor.getColumnIndex(Contacts._ID);
        if (idIndex < 0)
            LogUtil.debug("ContactModel", "parseContact, idIndex=" + idIndex);
        long contactId = cursor.getInt(idIndex);
        contact.setLookupUri(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId));
        contact.setDisplayName(cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));
        contact.setLookupKey(cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY)));
        contact.setContactId(contactId);
        contact.setRawContactId(null);
        contact.setPhotoId(cursor.getLong(cursor.getColumnIndex(Contacts.PHOTO_ID)));

        // HAS_PHONE_NUMBER is a flag, so only zero versus nonzero matters here.
        int phoneNumberCount = cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
        if (queryAllPhones && phoneNumberCount > 0) {
            // Selects phone data rows by aggregate contact id, so numbers from every raw contact
            // merged into it come back, each with its row id and type so they can be updated
            // later.
            Cursor phoneCursor = cr.query(CommonDataKinds.Phone.CONTENT_URI, null,
                    CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{Long.toString(contactId)}, null);
            List<PhoneNumber> phoneNumbers = contact.getPhoneNumbers();
            while (phoneCursor.moveToNext()) {
                PhoneNumber phoneNumber = new PhoneNumber();
                phoneNumber.number = phoneCursor.getString(phoneCursor.getColumnIndex(CommonDataKinds.Phone.NUMBER));
                phoneNumber.type = phoneCursor.getInt(phoneCursor.getColumnIndex(CommonDataKinds.Phone.TYPE));
                phoneNumber.id = phoneCursor.getLong(phoneCursor.getColumnIndex(CommonDataKinds.Phone._ID));
                phoneNumbers.add(phoneNumber);
            }
            phoneCursor.close();
        } else
            contact.addPhoneNumber("");

        return contact;
    }

    /**
     * Returns the id of the first raw contact the query yields for the aggregate, or null when
     * there is none or the cursor is null. When there are several raw contacts, the provider
     * decides which one comes first.
     */
    public static Long getRawContactId(Contact contact) {
        ContentResolver contentResolver = LauncherApplication.getInstance().getContentResolver();
        Cursor rawContactsCursor = contentResolver.query(RawContacts.CONTENT_URI,
                new String[]{RawContacts._ID},
                RawContacts.CONTACT_ID + "=?", new String[]{String.valueOf(contact.getContactId())},
                null);
        Long rawContactId = null;
        if (rawContactsCursor != null) {
            if (rawContactsCursor.moveToFirst()) {
                rawContactId = rawContactsCursor.getLong(0);
            }
            rawContactsCursor.close();
        }
        return rawContactId;
    }

    /**
     * Asks for the high-resolution photo and falls back to the thumbnail, as the platform method
     * does. It returns null when there is no photo stream, when decoding fails, or when a
     * NullPointerException is raised while opening or decoding.
     */
    public static Bitmap loadContactPhoto(Contact contact) {
        Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contact.getContactId());
        ContentResolver cr = LauncherApplication.getInstance().getContentResolver();

        try {
            InputStream inputStream = Contacts.openContactPhotoInputStream(cr, contactUri, true);
            Bitmap photo = null;
            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                }
            }
            return photo;
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Wraps the single contact in a list so it goes through the batch delete path.
     */
    public static boolean deleteContact(Contact contact) {
        ArrayList<Contact> contacts = new ArrayList<>();
        contacts.add(contact);
        return deleteContacts(contacts);
    }

    /**
     * Deletes each contact through its lookup URI, so every contact must carry one (parsed
     * contacts do), and all deletes go in one batch. An empty collection succeeds without touching
     * the provider; any exception is logged and reported as false.
     */
    public static boolean deleteContacts(List<Contact> contacts) {
        if (CommonUtil.isEmptyCollection(contacts))
            return true;

        ArrayList<ContentProviderOperation> ops = new ArrayList<>(contacts.size());
        for (Contact contact : contacts) {
            ops.add(ContentProviderOperation.newDelete(contact.getLookupUri()).build());
        }

        try {
            LauncherApplication.getInstance().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            LogUtil.debug("ContactModel", e);
            return false;
        }
    }

    /**
     * Writes a new device-local contact. It rejects a missing name, an empty phone list, or a name
     * that another contact already uses. Then it inserts the raw contact, the name, the numbers
     * and the optional photo in one batch.
     */
    public static boolean createContact(Contact contact, byte[] photoBytes) {
        if (TextUtils.isEmpty(contact.getDisplayName()) || contact.getPhoneNumbers().size() == 0)
            return false;

        if (findContactByDisplayName(contact.getDisplayName()) != null) {
            // a contact with the same name already exists.
            return false;
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // The null account type and name make this a device-local raw contact. It must stay at
        // index 0, because every later insert back-references that index to get the new raw
        // contact id.
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null);
        // 0. insert main account raw contact.
        ops.add(builder.build());

        // 1. add display name
        builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, contact.getDisplayName());
        ops.add(builder.build());

        // 2. add phone numbers.
        for (PhoneNumber phoneNumber : contact.getPhoneNumbers()) {
            // The type is always mobile here; a PhoneNumber's own type field is ignored on create.
            builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Phone.NUMBER, phoneNumber.number)
                    .withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE);
            ops.add(builder.build());
        }

        // store custom photo if provided.
        if (photoBytes != null) {
            // Back-references index 0 like the other rows, so the photo joins the same new raw
            // contact.
            builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(CommonDataKinds.Photo.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(Photo.PHOTO, photoBytes);
            ops.add(builder.build());
        }

        try {
            ContentResolver resolver = LauncherApplication.getInstance().getContentResolver();
            ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            // results[0] answers the raw contact insert, and its URI ends in the new id: a URI
            // ending in /42 gives raw id 42 through Long.decode. The aggregate lookup URI is then
            // queried to copy back the lookup key and contact id. If that query finds nothing, the
            // contact keeps only its raw id, yet the method still returns true.
            if (results.length > 0) {
                Uri rawContactUri = results[0].uri;
                contact.setRawContactId(Long.decode(rawContactUri.getLastPathSegment()));

                Uri contactUri = RawContacts.getContactLookupUri(resolver, rawContactUri);
                Contact newContact = queryContact(contactUri);
                if (newContact != null) {
                    contact.setLookupKey(newContact.getLookupKey());
                    contact.setContactId(newContact.getContactId());
                    contact.setLookupUri(contactUri);
                }
            }
            return true;
        } catch (Exception e) {
            LogUtil.debug("ContactModel", e);
            return false;
        }
    }

    /**
     * Update contact detailed information.
     *
     * @return true if the update batch was applied.
     */
    public static boolean updateContact(Contact contact, byte[] photoBytes, List<PhoneNumber> deletedPhones) {
        // A contact with no aggregate id has nothing to select, so the method fails before
        // building any operation.
        if (contact.getContactId() == null)
            return false;

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        String contactId = Long.toString(contact.getContactId());
        // New number and photo rows belong to a raw contact, whose id the loaded contact lacks.
        Long rawContactId = getRawContactId(contact);

        // 0. update display name.
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(Data.CONTENT_URI)
                .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                        new String[]{contactId, StructuredName.CONTENT_ITEM_TYPE})
                .withValue(StructuredName.DISPLAY_NAME, contact.getDisplayName());
        // The name update built above matches structured-name rows by aggregate id, so every raw
        // contact merged into this contact gets the new display name.
        ops.add(builder.build());

        // 1. update phone numbers.
        for (PhoneNumber phoneNumber : contact.getPhoneNumbers()) {
            // Numbers with a real row id update that row in place. Id -1 marks a number not yet
            // stored; it is inserted under the raw contact found above, because inserts need a raw
            // contact id rather than an aggregate id.
            if (phoneNumber.id != -1) {
                builder = ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                        .withSelection(CommonDataKinds.Phone._ID + "=?", new String[]{Long.toString(phoneNumber.id)})
                        .withValue(CommonDataKinds.Phone.NUMBER, phoneNumber.number)
                        .withValue(CommonDataKinds.Phone.TYPE, phoneNumber.type);
            } else {
                builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValue(Data.RAW_CONTACT_ID, rawContactId)
                        .withValue(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Phone.NUMBER, phoneNumber.number)
                        .withValue(CommonDataKinds.Phone.TYPE, phoneNumber.type);
            }
            ops.add(builder.build());
        }
        // Deletes come after the updates and inserts in the same batch, and each selects one phone
        // row by id; null means no number was removed.
        if (deletedPhones != null) {
            for (PhoneNumber number : deletedPhones) {
                builder = ContentProviderOperation.newDelete(Data.CONTENT_URI)
                        .withSelection(CommonDataKinds.Phone._ID + "=?", new String[]{Long.toString(number.id)});
                ops.add(builder.build());
            }
        }

        // 2. update photo
        if (photoBytes != null) {
            // A null or zero photo id means the contact has no photo row yet, so one is inserted
            // under the raw contact. Otherwise the existing row with that id and the photo mime
            // type is overwritten.
            if (contact.getPhotoId() == null || contact.getPhotoId() == 0) {
                builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValue(Photo.RAW_CONTACT_ID, rawContactId)
                        .withValue(Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                        .withValue(Photo.PHOTO, photoBytes);
            } else {
                builder = ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                        .withSelection(Data._ID + "=? AND " + Data.MIMETYPE + "=?",
                                new String[]{contact.getPhotoId().toString(), CommonDataKinds.Photo.CONTENT_ITEM_TYPE})
                        .withValue(Photo.PHOTO, photoBytes);
            }
            ops.add(builder.build());
        }

        // All operations are submitted together; any exception is swallowed and reported as false
        // without logging.
        try {
            LauncherApplication.getInstance()
                    .getContentResolver()
                    .applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
