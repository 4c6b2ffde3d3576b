package com.valvovex.database.entity;

/**
 * Row of SHARE_RECORD: when an item was shared. shareId is overwritten with the SQLite row id
 * after insert.
 */
public class ShareRecord {

    private Long shareId;
    private Long shareTime;

    public ShareRecord() {
    }

    public ShareRecord(Long shareId, Long shareTime) {
        this.shareId = shareId;
        this.shareTime = shareTime;
    }

    public Long getShareId() {
        return shareId;
    }

    public void setShareId(Long shareId) {
        this.shareId = shareId;
    }

    public Long getShareTime() {
        return shareTime;
    }

    public void setShareTime(Long shareTime) {
        this.shareTime = shareTime;
    }
}
