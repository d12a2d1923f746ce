/*
 * A Serializable province entry with four string fields, each null until set. priority is text, so
 * sorting by it compares strings unless a caller parses it first; for example, "10" sorts before
 * "9" as text.
 */
package com.prilario.guides.app.model;

import java.io.Serializable;

/**
 * A province; its name matches FCity.province_name.
 */
public class NavContinent implements Serializable {

    String name;
    String image;
    String color;
    String priority;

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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }
}
