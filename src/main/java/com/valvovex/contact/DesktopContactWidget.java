/*
 * Draws home-screen app widgets that each show one stored contact's photo and name and open
 * ContactDetailActivity when tapped. Text color, name size and the photo's bottom padding are
 * static fields, computed from the launcher's DeviceProfile and ThemeManager and shared by every
 * widget. A theme-change broadcast clears textColor so the next update recomputes them, then
 * redraws all of this provider's widgets. Each widget id is mapped to its contact through
 * WidgetContactCache.
 */
package com.valvovex.contact;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;
import com.android.launcher3.WidgetContactCache;
import com.valvovex.common.util.BitmapUtil;
import com.valvovex.common.util.SystemUtil;
import com.valvovex.database.entity.WidgetContact;
import com.valvovex.largelauncher.R;
import com.valvovex.theme.ThemeManager;

public class DesktopContactWidget extends AppWidgetProvider{

    /**
     * Null means the shared styling has not been computed yet; updateWidgets uses it as the
     * recompute flag.
     */
    private static Integer textColor;
    /**
     * Pixel size kept when no device profile is available.
     */
    private static float nameTextSize = 20;
    private static int bottomPadding;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if("com.valvovex.newlargelauncher.ACTION_THEME_CHANGED".equals(action)){
            AppWidgetManager wm = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName("com.valvovex.newlargelauncher", DesktopContactWidget.class.getName());
            try {
                int[] widgetIds = wm.getAppWidgetIds(componentName);
                // Clearing textColor makes updateWidgets recompute all styling from the current
                // theme before redrawing.
                textColor = null;
                updateWidgets(context, wm, widgetIds);
            } catch (Exception e) {
                // refreshing after a theme change is best effort
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Widgets are redrawn before the base class handles the update.
        updateWidgets(context, appWidgetManager, appWidgetIds);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public static  void updateWidgets(Context context, AppWidgetManager wm, int[] appWidgetIds) {
        if(textColor == null){
            LauncherAppState appState = LauncherAppState.getInstance();
            if(appState != null && appState.getInvariantDeviceProfile() != null
                    && appState.getInvariantDeviceProfile().getDeviceProfile() != null) {
                DeviceProfile deviceProfile = appState.getInvariantDeviceProfile().getDeviceProfile();
                // Example: a cell height of 120 and an icon size of 80 give (120 - 80) / 2 = 20 px.
                bottomPadding = (int) ((deviceProfile.cellHeightPx - deviceProfile.iconSizePx) / 2.0F);
                textColor = ThemeManager.getInstance().getWorkspaceIconTextColor();
                nameTextSize = deviceProfile.iconTextSizePx;
            }else{
                // Without a device profile only the color is set; bottomPadding and nameTextSize
                // keep their current values.
                textColor = Color.WHITE;
            }
        }
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, wm, appWidgetId);
        }
    }

    /**
     * Updates the specified appWidgetId with the contact stored for it.
     */
    public static void updateWidget(Context context, AppWidgetManager wm, int appWidgetId) {
        // A fresh RemoteViews each time, which updateAppWidget applies in full to the widget.
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_desktop_contact);
        view.setViewPadding(R.id.photo, 0, 0, 0, bottomPadding);
        view.setTextColor(R.id.name, textColor);
        view.setTextViewTextSize(R.id.name, TypedValue.COMPLEX_UNIT_PX, nameTextSize);
        WidgetContact entry = WidgetContactCache.get(appWidgetId);
        // If there is no saved entry or the contact cannot be found, the widget gets only the
        // styling, with no name, photo or tap action.
        if(entry != null) {
            Contact contact = ContactUtils.queryContact(Uri.parse(entry.getLookupUri()));
            if (contact != null) {
                view.setTextViewText(R.id.name, contact.getDisplayName());

                Bitmap contactPhoto = ContactUtils.loadContactPhoto(contact);
                if(contactPhoto == null){
                    contactPhoto = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_contact);
                }

                // Each step that returns a new bitmap recycles the one it replaced; a null result
                // keeps the previous bitmap.
                Bitmap circle = Utilities.createIconBitmap(contactPhoto, context);
                if(circle != null){
                    contactPhoto.recycle();
                    contactPhoto = circle;
                }
                Resources resources = context.getResources();
                // Adds a 2 dp border in the contact_photo_border color.
                Bitmap bitmap = BitmapUtil.addBorder(contactPhoto, SystemUtil.dipToPx(2.0F, resources.getDisplayMetrics()), resources.getColor(R.color.contact_photo_border));
                if(bitmap != null){
                    contactPhoto.recycle();
                    contactPhoto = bitmap;
                }
                view.setImageViewBitmap(R.id.photo, contactPhoto);

                Intent intent = new Intent(context, ContactDetailActivity.class);
                Uri uri = contact.getLookupUri();
                intent.setData(uri);
                // All widgets share request code 2001, but PendingIntent matching also compares
                // the intent's data, so each contact URI gets its own tap target.
                view.setOnClickPendingIntent(R.id.contact, PendingIntent.getActivity(context, 2001, intent, PendingIntent.FLAG_IMMUTABLE));
            }
        }
        // Pushed even when no contact was found, so a stale widget is overwritten.
        wm.updateAppWidget(appWidgetId, view);
    }
}
