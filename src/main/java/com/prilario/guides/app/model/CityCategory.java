/*
 * Bean that holds one category key string, with a plain getter and setter.
 */
package com.prilario.guides.app.model;

public class CityCategory {
    String category_key;

    public String getCategory_key() {
        return category_key;
    }

    public void setCategory_key(String category_key) {
        this.category_key = category_key;
    }
}
