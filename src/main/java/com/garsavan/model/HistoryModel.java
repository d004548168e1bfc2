/*
 * Holds a tab's id as a string, set through setId.
 */
package com.garsavan.model;

/**
 * A browser tab.
 */
public class HistoryModel {

    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
