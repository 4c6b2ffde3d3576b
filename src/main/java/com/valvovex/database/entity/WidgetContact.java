/*
 * Holds one WIDGET_CONTACT row: an app widget id, which is the primary key, paired with a contact
 * lookup URI string. WidgetContactDao fills it through the constructor or the setters and writes a
 * generated id back through setAppWidgetId.
 */
package com.valvovex.database.entity;

/**
 * 桌面已添加的关联Contact的Widget
 */
public class WidgetContact {

    private Long appWidgetId;
    private String lookupUri;

    public WidgetContact() {
    }

    public WidgetContact(Long appWidgetId, String lookupUri) {
        this.appWidgetId = appWidgetId;
        this.lookupUri = lookupUri;
    }

    public Long getAppWidgetId() {
        return appWidgetId;
    }

    public void setAppWidgetId(Long appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    public String getLookupUri() {
        return lookupUri;
    }

    public void setLookupUri(String lookupUri) {
        this.lookupUri = lookupUri;
    }
}
