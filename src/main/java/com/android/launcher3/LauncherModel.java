package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.valvovex.common.util.CommonUtil;
import com.valvovex.database.AppDatabase;
import com.valvovex.database.entity.AppCustomizedInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The home screen's items, read once from the grid's database, and the device's launchable apps.
 * An app shows the title and icon of its AppCustomizedInfo row where that row enables them, else
 * its own label and icon.
 */
public class LauncherModel {

    private final Context context;
    private final LauncherDatabase database;
    private List<ItemInfo> workspaceItems;

    LauncherModel(Context context, InvariantDeviceProfile grid) {
        this.context = context;
        database = new LauncherDatabase(context, grid);
    }

    /** App items whose activity is not on the device (any more, or yet) are left out. */
    public List<ItemInfo> getWorkspaceItems() {
        if (workspaceItems == null) {
            workspaceItems = new ArrayList<>();
            for (ItemInfo item : database.loadItems()) {
                if (item.itemType != ItemInfo.ITEM_TYPE_APPLICATION || loadTitleAndIcon(item)) {
                    workspaceItems.add(item);
                }
            }
        }
        return workspaceItems;
    }

    public List<ItemInfo> getAllApps() {
        List<ItemInfo> apps = new ArrayList<>();
        for (ResolveInfo info : queryLaunchableApps(context.getPackageManager())) {
            ItemInfo app = new ItemInfo();
            app.intent = makeLaunchIntent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            loadTitleAndIcon(app);
            apps.add(app);
        }
        return apps;
    }

    void forceReload() {
        workspaceItems = null;
    }

    /** The activities of the device's app list, in label order. */
    static List<ResolveInfo> queryLaunchableApps(PackageManager pm) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
        return apps;
    }

    static Intent makeLaunchIntent(ComponentName component) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(component)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /** False when the item's activity is not on the device. */
    private boolean loadTitleAndIcon(ItemInfo item) {
        PackageManager pm = context.getPackageManager();
        ResolveInfo resolved = pm.resolveActivity(item.intent, 0);
        if (resolved == null) {
            return false;
        }
        AppCustomizedInfo custom = AppDatabase.getInstance().getAppCustomizedInfo(item.intent.getComponent().flattenToString());
        boolean customTitle = custom != null && Boolean.TRUE.equals(custom.getEnableTitle());
        Bitmap customIcon = custom != null && Boolean.TRUE.equals(custom.getEnableIcon()) ? CommonUtil.decodeBitmap(custom.getIcon()) : null;
        item.title = customTitle ? custom.getTitle() : resolved.loadLabel(pm);
        item.icon = customIcon != null ? new BitmapDrawable(context.getResources(), customIcon) : resolved.loadIcon(pm);
        return true;
    }
}
