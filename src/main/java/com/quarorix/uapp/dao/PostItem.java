/*
 * Plain holder for one cached post row: the post id as key, the post's JSON text and its publish
 * time, each one nullable.
 */
package com.quarorix.uapp.dao;

// Written in the form greenDAO 1.3 generates.
/**
 * Entity mapped to table POSTITEM (and ARCHIVEITEM).
 */
public class PostItem {

    /**
     * Null before insert; PostItemDao.updateKeyAfterInsert fills it with the row id.
     */
    private Long id;
    private String itemJson;
    private Long date;

    public PostItem(Long id, String itemJson, Long date) {
        this.id = id;
        this.itemJson = itemJson;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getItemJson() {
        return itemJson;
    }

    public void setItemJson(String itemJson) {
        this.itemJson = itemJson;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

}
