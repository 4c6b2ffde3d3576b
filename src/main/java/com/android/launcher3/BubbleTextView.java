package com.android.launcher3;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.valvovex.settings.SettingsManager;
import com.valvovex.theme.ThemeManager;
import com.valvovex.theme.ThemeSpec;

/**
 * An app's cell: its icon over its title. The title takes the theme's label colour and the
 * shadow of the workspace or of the app list, and is left out while hide-app-name is on.
 */
public class BubbleTextView extends TextView {

    public BubbleTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMaxLines(2);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void applyFromItemInfo(ItemInfo info, boolean inAllApps) {
        ThemeSpec theme = ThemeManager.getInstance();
        DeviceProfile profile = LauncherAppState.getInstance().getInvariantDeviceProfile().getDeviceProfile();
        info.icon.setBounds(0, 0, profile.iconSizePx, profile.iconSizePx);
        setCompoundDrawables(null, info.icon, null, null);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, profile.iconTextSizePx);
        setTextColor(theme.getWorkspaceIconTextColor());
        if (inAllApps) {
            setShadowLayer(theme.getAppsIconTextShadowRadius(), 0, 0, theme.getAppsIconTextShadowColor());
        } else {
            setShadowLayer(theme.getWorkspaceIconTextShadowRadius(), 0, 0, theme.getWorkspaceIconTextShadowColor());
        }
        setText(SettingsManager.getInstance().isHideAppName() ? null : info.title);
        setTag(info);
    }
}
