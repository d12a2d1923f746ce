/*
 * A Serializable category node whose categories field holds the same type, so the nesting can go
 * to any depth, and a null or empty list means no children. CategoryInfoService searches this tree
 * by _id, and Jackson fills it through the getters and setters.
 */
package com.prilario.guides.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * A place category; top-level categories carry their child categories. count is filled from the
 * city's ccount by PoiFilter.
 */
public class CategoryInfo implements Serializable {

    /**
     * Compared with equals, never ==, when CategoryInfoService looks a category up by id.
     */
    String _id;
    String name;
    String parentName;
    /**
     * May be null on a leaf; the recursive search in CategoryInfoService treats null as no
     * children.
     */
    List<CategoryInfo> categories;
    /**
     * An int, so it reads 0 until something sets it, not null.
     */
    int count;
    String color;
    String icon;
    int type;
    int pos;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public List<CategoryInfo> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryInfo> categories) {
        this.categories = categories;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
