package com.prilario.guides.app.model;

import java.io.Serializable;

/**
 * A named group of a city's places shown in one of the five home rows (row 0 to 4). Its places
 * are those whose tag_ids hold the collection's name.
 */
public class Collection implements Serializable {

    String name;
    String image;
    int row;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }
}
