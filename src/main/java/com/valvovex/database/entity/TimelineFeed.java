package com.valvovex.database.entity;

/**
 * Row of TIMELINE_FEED. Only id has a setter, so that the DAO can store the row id after insert;
 * read may be null.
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

    public Long getPublishTime() {
        return publishTime;
    }

    public Boolean getRead() {
        return read;
    }
}
