package com.android.launcher3;

import com.valvovex.database.entity.WidgetContact;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The WIDGET_CONTACT rows by id (a quick-contact cell's item id or an AppWidget id): filled from
 * AppDatabase when LauncherAppState starts, kept in step by AppDatabase's add and remove.
 */
public class WidgetContactCache {

    private static final Map<Long, WidgetContact> contacts = new ConcurrentHashMap<>();

    static void load(List<WidgetContact> rows) {
        contacts.clear();
        for (WidgetContact row : rows) {
            put(row);
        }
    }

    /** Null when nothing is bound to the id. */
    public static WidgetContact get(long id) {
        return contacts.get(id);
    }

    public static void put(WidgetContact contact) {
        contacts.put(contact.getAppWidgetId(), contact);
    }

    public static void remove(WidgetContact contact) {
        contacts.remove(contact.getAppWidgetId());
    }
}
