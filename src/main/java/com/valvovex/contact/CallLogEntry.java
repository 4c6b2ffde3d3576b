/*
 * Holds one call-log row as CallLogUtils.queryCallLog fills it: row id, number, cached name, date
 * and call type.
 */
package com.valvovex.contact;

public class CallLogEntry {

    public long id;
    public String number;
    public String name;
    public long date;
    public int type;

    public CallLogEntry(long id, String number, String name, long date, int type) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.date = date;
        this.type = type;
    }
}
