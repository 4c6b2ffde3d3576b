/*
 * Configuration screen shown when a contact widget is placed. It opens the contact picker limited
 * to one contact. When a pick comes back, it stores that contact's lookup URI for the widget id,
 * redraws the widget and reports success. Any other outcome finishes with the canceled result set
 * at the start.
 */
package com.valvovex.contact;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.valvovex.common.util.CommonUtil;
import com.valvovex.database.AppDatabase;
import com.valvovex.database.entity.WidgetContact;

import java.util.ArrayList;

public class ContactWidgetConfigActivity extends Activity {

    private int appWidgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so leaving by any path before a pick arrives reports cancellation to the
        // widget host.
        setResult(RESULT_CANCELED);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // The widget id also goes into the picker as its timestamp, so the RxBus snapshot the
        // picker posts carries it.
        Intent intent = ContactListActivity.createSelectIntent(this, null, 1, appWidgetId);
        startActivityForResult(intent, 2001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing or empty pick list still finishes, keeping the canceled result.
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            ArrayList<Contact> contacts = data.getParcelableArrayListExtra("selectContacts");
            if (!CommonUtil.isEmptyCollection(contacts)) {
                // Only the first contact is used, matching the pick limit of 1.
                Contact contact = contacts.get(0);
                WidgetContact widgetContact = new WidgetContact();
                widgetContact.setAppWidgetId(Long.valueOf(appWidgetId));
                widgetContact.setLookupUri(contact.getLookupUri().toString());
                AppDatabase.getInstance().addWidgetContact(widgetContact);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                DesktopContactWidget.updateWidgets(this, appWidgetManager, new int[]{appWidgetId});

                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                setResult(RESULT_OK, resultValue);
            }
        } else{
            super.onActivityResult(requestCode, resultCode, data);
        }
        finish();
    }
}
