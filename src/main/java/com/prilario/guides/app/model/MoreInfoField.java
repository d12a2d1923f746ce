/*
 * A title and value pair with no checks. Both fields stay null until set, and Serializable lets it
 * travel inside serialized objects.
 */
package com.prilario.guides.app.model;

import java.io.Serializable;

/**
 * One titled value of a place's "more_info" group.
 */
public class MoreInfoField implements Serializable {

    String title;
    String value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
