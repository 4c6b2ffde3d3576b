package com.valvovex.database.entity;

/**
 * Row of TIMELINE_FEED. The DAO stores the row id through setId after insert, and refreshes the
 * other columns through their setters; read may be null.
 */
public class TimelineFeed {

    private Long id;
    private String content;
    private Long publishTime;
    private Boolean read;

    public TimelineFeed() {
    }

    public TimelineFeed(Long id, String content, Long publishTime, Boolean read) {
        this.id = id;
        this.content = content;
        this.publishTime = publishTime;
        this.read = read;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(Long publishTime) {
        this.publishTime = publishTime;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }
}
