package com.garsavan.model;

/**
 * A browser tab; an empty id stands for a tab not stored yet.
 */
public class HistoryModel {

    private String id = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
