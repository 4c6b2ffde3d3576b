/*
 * Reads and deletes rows of the system call log through a Context's ContentResolver. queryCallLog
 * turns each row of the five-column projection into a CallLogEntry, newest first. deleteCallLogs
 * removes rows by id in one batch.
 */
package com.valvovex.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CallLogUtils {
    /**
     * The column order here fixes the positional getters in queryCallLog (0 id, 1 number, 2 cached
     * name, 3 date, 4 type), so a reorder needs both changed.
     */
    private static final String[] callLogColumns = {
            CallLog.Calls._ID,
            CallLog.Calls.NUMBER,
            CallLog.Calls.CACHED_NAME,
            CallLog.Calls.DATE,
            CallLog.Calls.TYPE
    };

    /**
     * An empty or null number selects every row; otherwise the stored number must equal it
     * exactly. A null cursor yields an empty list.
     */
    public static List<CallLogEntry> queryCallLog(Context context, String number) {
        List<CallLogEntry> entries = new ArrayList<>();
        String selection;
        String[] selectionArgs;
        if (TextUtils.isEmpty(number)) {
            selection = null;
            selectionArgs = null;
        } else {
            selection = CallLog.Calls.NUMBER + " = ?";
            selectionArgs = new String[]{number};
        }
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, callLogColumns, selection, selectionArgs, CallLog.Calls.DATE + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                entries.add(new CallLogEntry(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getLong(3),
                        cursor.getInt(4)));
            }
            cursor.close();
        }
        return entries;
    }

    /**
     * Builds one delete per id, each selecting its row id, and applies them as one batch; any
     * exception is printed and reported as false.
     */
    public static boolean deleteCallLogs(Context context, List<Long> ids) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (Long id : ids) {
            ops.add(ContentProviderOperation.newDelete(CallLog.Calls.CONTENT_URI)
                    .withSelection(CallLog.Calls._ID + " = ?", new String[]{Long.toString(id)})
                    .build());
        }
        try {
            context.getContentResolver().applyBatch(CallLog.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
