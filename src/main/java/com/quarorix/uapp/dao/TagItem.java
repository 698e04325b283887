/*
 * Plain holder for one row of a tag's cached posts: its own row id, the post id, the post JSON,
 * its publish time and the tag name. postId and date are primitives, so they can never be null,
 * matching their NOT NULL columns.
 */
package com.quarorix.uapp.dao;

// Written in the form greenDAO 1.3 generates.
/**
 * Entity mapped to table TAGITEM.
 */
public class TagItem {

    /**
     * Kept apart from postId, so the same post can have a row for each tag. It is null until an
     * insert gives it a row id.
     */
    private Long id;
    private long postId;
    private String itemJson;
    private long date;
    private String tag;

    /**
     * The id argument is passed as null for a new row, letting SQLite choose the key.
     */
    public TagItem(Long id, long postId, String itemJson, long date, String tag) {
        this.id = id;
        this.postId = postId;
        this.itemJson = itemJson;
        this.date = date;
        this.tag = tag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public String getItemJson() {
        return itemJson;
    }

    public void setItemJson(String itemJson) {
        this.itemJson = itemJson;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
