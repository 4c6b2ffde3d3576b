package com.valvovex.database.entity;

/**
 * Row of APP_CUSTOMIZED_INFO: the title and icon (blob or url) the user gave an app, keyed by its
 * component name. The flags say whether the custom title and icon are shown; they may be null.
 */
public class AppCustomizedInfo {

    private String componentName;
    private String title;
    private byte[] icon;
    private String iconUrl;
    private Boolean enableTitle;
    private Boolean enableIcon;

    public AppCustomizedInfo() {
    }

    public AppCustomizedInfo(String componentName, String title, byte[] icon, String iconUrl, Boolean enableTitle, Boolean enableIcon) {
        this.componentName = componentName;
        this.title = title;
        this.icon = icon;
        this.iconUrl = iconUrl;
        this.enableTitle = enableTitle;
        this.enableIcon = enableIcon;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public byte[] getIcon() {
        return icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Boolean getEnableTitle() {
        return enableTitle;
    }

    public void setEnableTitle(Boolean enableTitle) {
        this.enableTitle = enableTitle;
    }

    public Boolean getEnableIcon() {
        return enableIcon;
    }

    public void setEnableIcon(Boolean enableIcon) {
        this.enableIcon = enableIcon;
    }
}
