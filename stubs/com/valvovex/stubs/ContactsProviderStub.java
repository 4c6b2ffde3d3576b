/*
 * Stand-in for the device's contacts provider (authority com.android.contacts, ContactsContract),
 * which Robolectric does not have. It keeps contacts, raw contacts and their data rows (names,
 * numbers, photos) in an in-memory SQLite database and answers only the uris and columns that the
 * app's contact code uses. The host registers it, as the device would; the app never does:
 *
 *     Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
 *
 * Like the real provider, a batch is applied in one transaction (all or nothing), raw contacts are
 * joined into contacts at the end of each write (a new raw contact joins a contact of exactly the
 * same name, otherwise it gets a contact of its own), and every write notifies observers.
 */
package com.valvovex.stubs;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ContactsProviderStub extends ContentProvider {
    private static final int CONTACTS = 1;
    private static final int CONTACTS_ID = 2;
    private static final int CONTACTS_LOOKUP = 3;
    private static final int CONTACTS_LOOKUP_ID = 4;
    private static final int CONTACTS_FILTER = 5;
    private static final int CONTACTS_PHOTO = 6;
    private static final int RAW_CONTACTS = 7;
    private static final int RAW_CONTACTS_DATA = 8;
    private static final int DATA = 9;
    private static final int PHONES = 10;
    private static final int PHONE_LOOKUP = 11;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACTS_ID);
        MATCHER.addURI(a, "contacts/#/photo", CONTACTS_PHOTO);
        MATCHER.addURI(a, "contacts/lookup/*", CONTACTS_LOOKUP);
        MATCHER.addURI(a, "contacts/lookup/*/#", CONTACTS_LOOKUP_ID);
        MATCHER.addURI(a, "contacts/filter/*", CONTACTS_FILTER);
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "raw_contacts/#/data", RAW_CONTACTS_DATA);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteOpenHelper helper;
    // Contacts touched since the last notification; observers hear about them when a write ends.
    private final Set<Long> touched = new LinkedHashSet<>();
    private boolean inBatch;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT)");
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " contact_id INTEGER, account_type TEXT, account_name TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
                        + " data1 TEXT, data2 TEXT, data4 TEXT, data15 BLOB)");
                // data rows with the contact they belong to (data4 holds a number's digits only).
                db.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                        + " r.contact_id AS contact_id, c.lookup AS lookup, d.mimetype AS mimetype,"
                        + " d.data1 AS data1, d.data2 AS data2, d.data4 AS data4, d.data15 AS data15"
                        + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                        + " LEFT JOIN contacts c ON r.contact_id = c._id");
                // A contact's name is its first raw contact's name, or else its first number.
                db.execSQL("CREATE VIEW view_contacts AS SELECT _id, lookup, display_name,"
                        + " display_name AS sort_key, photo_id, has_phone_number FROM (SELECT c._id AS _id,"
                        + " c.lookup AS lookup, COALESCE("
                        + firstOf("data1", StructuredName.CONTENT_ITEM_TYPE) + ", "
                        + firstOf("data1", Phone.CONTENT_ITEM_TYPE) + ") AS display_name, "
                        + firstOf("_id", Photo.CONTENT_ITEM_TYPE) + " AS photo_id, "
                        + "(" + firstOf("_id", Phone.CONTENT_ITEM_TYPE) + " IS NOT NULL) AS has_phone_number"
                        + " FROM contacts c)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String firstOf(String column, String mimetype) {
        return "(SELECT d." + column + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                + " WHERE r.contact_id = c._id AND d.mimetype = '" + mimetype + "' ORDER BY r._id, d._id LIMIT 1)";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        List<String> args = new ArrayList<>();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                qb.setTables("view_contacts");
                break;
            case CONTACTS_ID:
                qb.setTables("view_contacts");
                qb.appendWhere("_id = ?");
                args.add(uri.getLastPathSegment());
                break;
            case CONTACTS_LOOKUP:
            case CONTACTS_LOOKUP_ID:
                qb.setTables("view_contacts");
                qb.appendWhere("lookup = ?");
                args.add(uri.getPathSegments().get(2));
                break;
            case CONTACTS_FILTER: {
                // A word of the name starting with the text, or a number holding its digits.
                String filter = uri.getLastPathSegment().trim();
                String digits = PhoneNumberUtils.normalizeNumber(filter);
                qb.setTables("view_contacts");
                qb.appendWhere("(instr(lower(' ' || display_name), lower(?)) > 0"
                        + " OR (? <> '' AND _id IN (SELECT contact_id FROM view_data WHERE mimetype = '"
                        + Phone.CONTENT_ITEM_TYPE + "' AND instr(data4, ?) > 0)))");
                args.add(" " + filter);
                args.add(digits);
                args.add(digits);
                break;
            }
            case PHONE_LOOKUP: {
                // Numbers match the way the phone matches them (PhoneNumberUtils.compare).
                String number = uri.getLastPathSegment();
                StringBuilder ids = new StringBuilder("-1");
                try (Cursor phones = db.rawQuery("SELECT contact_id, data1 FROM view_data WHERE mimetype = ?",
                        new String[]{Phone.CONTENT_ITEM_TYPE})) {
                    while (phones.moveToNext()) {
                        if (PhoneNumberUtils.compare(getContext(), number, phones.getString(1))) {
                            ids.append(',').append(phones.getLong(0));
                        }
                    }
                }
                qb.setTables("view_contacts");
                qb.appendWhere("_id IN (" + ids + ")");
                break;
            }
            case CONTACTS_PHOTO:
                qb.setTables("view_data");
                qb.appendWhere("_id = (SELECT photo_id FROM view_contacts WHERE _id = ?)");
                args.add(uri.getPathSegments().get(1));
                break;
            case RAW_CONTACTS:
                qb.setTables("raw_contacts");
                break;
            case RAW_CONTACTS_DATA:
                qb.setTables("view_data");
                qb.appendWhere("raw_contact_id = ?");
                args.add(uri.getPathSegments().get(1));
                break;
            case DATA:
                qb.setTables("view_data");
                break;
            case PHONES:
                qb.setTables("view_data");
                qb.appendWhere("mimetype = ?");
                args.add(Phone.CONTENT_ITEM_TYPE);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                args.add(arg);
            }
        }
        Cursor cursor = qb.query(db, projection, selection, args.toArray(new String[0]), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Uri result;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: {
                ContentValues row = new ContentValues();
                row.put("account_type", values.getAsString(ContactsContract.RawContacts.ACCOUNT_TYPE));
                row.put("account_name", values.getAsString(ContactsContract.RawContacts.ACCOUNT_NAME));
                result = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
                        db.insertOrThrow("raw_contacts", null, row));
                break;
            }
            case DATA: {
                Long rawContactId = values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
                if (rawContactId == null || values.getAsString(ContactsContract.Data.MIMETYPE) == null) {
                    throw new IllegalArgumentException("raw_contact_id and mimetype are required");
                }
                Long contactId = contactOfRaw(db, rawContactId);
                ContentValues row = new ContentValues(values);
                if (Phone.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
                    row.put("data4", PhoneNumberUtils.normalizeNumber(values.getAsString(Phone.NUMBER)));
                }
                result = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI,
                        db.insertOrThrow("data", null, row));
                if (contactId != null) {
                    touched.add(contactId);
                }
                break;
            }
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        writeEnded(db);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != DATA) {
            throw new IllegalArgumentException("Cannot update " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        List<long[]> rows = selectData(db, selection, selectionArgs);
        for (long[] row : rows) {
            db.update("data", values, "_id = ?", new String[]{Long.toString(row[0])});
            if (values.containsKey(Phone.NUMBER)) {
                // keep the digits-only copy of a changed number in step
                db.execSQL("UPDATE data SET data4 = ? WHERE _id = ? AND mimetype = ?", new Object[]{
                        PhoneNumberUtils.normalizeNumber(values.getAsString(Phone.NUMBER)), row[0],
                        Phone.CONTENT_ITEM_TYPE});
            }
            touched.add(row[1]);
        }
        writeEnded(db);
        return rows.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = 0;
        switch (MATCHER.match(uri)) {
            case DATA:
                for (long[] row : selectData(db, selection, selectionArgs)) {
                    count += db.delete("data", "_id = ?", new String[]{Long.toString(row[0])});
                    touched.add(row[1]);
                }
                break;
            case CONTACTS_ID:
            case CONTACTS_LOOKUP:
            case CONTACTS_LOOKUP_ID: {
                String where = MATCHER.match(uri) == CONTACTS_ID ? "_id = ?" : "lookup = ?";
                String key = MATCHER.match(uri) == CONTACTS_ID ? uri.getLastPathSegment() : uri.getPathSegments().get(2);
                List<Long> ids = new ArrayList<>();
                try (Cursor c = db.query("contacts", new String[]{"_id"}, where, new String[]{key}, null, null, null)) {
                    while (c.moveToNext()) {
                        ids.add(c.getLong(0));
                    }
                }
                for (Long id : ids) {
                    String[] idArg = {Long.toString(id)};
                    db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id = ?)", idArg);
                    db.delete("raw_contacts", "contact_id = ?", idArg);
                    count += db.delete("contacts", "_id = ?", idArg);
                    touched.add(id);
                }
                break;
            }
            default:
                throw new IllegalArgumentException("Cannot delete " + uri);
        }
        writeEnded(db);
        return count;
    }

    /**
     * The whole batch commits or none of it does; back references are resolved by the platform's
     * ContentProviderOperation.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        inBatch = true;
        boolean committed = false;
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            inBatch = false;
            writeEnded(db);
            db.setTransactionSuccessful();
            committed = true;
            return results;
        } finally {
            inBatch = false;
            db.endTransaction();
            if (!committed) {
                touched.clear();
            }
            notifyTouched();
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Data rows picked by a selection over view_data, as {data id, contact id}. */
    private static List<long[]> selectData(SQLiteDatabase db, String selection, String[] args) {
        List<long[]> rows = new ArrayList<>();
        try (Cursor c = db.query("view_data", new String[]{"_id", "contact_id"}, selection, args, null, null, null)) {
            while (c.moveToNext()) {
                rows.add(new long[]{c.getLong(0), c.getLong(1)});
            }
        }
        return rows;
    }

    private static Long contactOfRaw(SQLiteDatabase db, long rawContactId) {
        try (Cursor c = db.rawQuery("SELECT contact_id FROM raw_contacts WHERE _id = ?",
                new String[]{Long.toString(rawContactId)})) {
            if (!c.moveToFirst()) {
                throw new IllegalArgumentException("No raw contact " + rawContactId);
            }
            return c.isNull(0) ? null : c.getLong(0);
        }
    }

    /**
     * Ends a write: outside a batch, raw contacts still without a contact are joined and observers
     * are told what changed.
     */
    private void writeEnded(SQLiteDatabase db) {
        if (inBatch) {
            return;
        }
        List<Long> pending = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT _id FROM raw_contacts WHERE contact_id IS NULL", null)) {
            while (c.moveToNext()) {
                pending.add(c.getLong(0));
            }
        }
        for (Long rawId : pending) {
            String name = null;
            try (Cursor c = db.rawQuery("SELECT data1 FROM data WHERE raw_contact_id = ? AND mimetype = ?",
                    new String[]{Long.toString(rawId), StructuredName.CONTENT_ITEM_TYPE})) {
                if (c.moveToFirst()) {
                    name = c.getString(0);
                }
            }
            Long contactId = null;
            if (name != null) {
                try (Cursor c = db.rawQuery("SELECT _id FROM view_contacts WHERE display_name = ? ORDER BY _id",
                        new String[]{name})) {
                    if (c.moveToFirst()) {
                        contactId = c.getLong(0);
                    }
                }
            }
            if (contactId == null) {
                ContentValues row = new ContentValues();
                row.put("lookup", "0r" + rawId);
                contactId = db.insertOrThrow("contacts", null, row);
            }
            ContentValues link = new ContentValues();
            link.put("contact_id", contactId);
            db.update("raw_contacts", link, "_id = ?", new String[]{Long.toString(rawId)});
            touched.add(contactId);
        }
        if (!db.inTransaction()) {
            notifyTouched();
        }
    }

    private void notifyTouched() {
        if (touched.isEmpty()) {
            return;
        }
        // Each changed contact's uri: observers of that contact hear of it, and so do the cursors,
        // which watch the whole authority.
        for (Long id : touched) {
            getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), null, false);
        }
        touched.clear();
    }
}
