/*
 * The subscriber as plain data: name, contact fields, a view count, a list of favorites and an
 * array of UserSubs. Nothing is copied, so changes made to the list or array a getter returns
 * reach this object. It is not Serializable.
 */
package com.prilario.guides.app.model;

import java.util.ArrayList;

/**
 * The signed-in subscriber as the server sends it; a guest's mobile contains "x".
 */
public class User {

    String name;
    String mobile;
    String email;
    /**
     * An int, so it reads 0 when the server sends no value.
     */
    int views;
    ArrayList<String> favorites;
    /**
     * May be null or empty; callers must check before indexing.
     */
    UserSubs[] subs_data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public ArrayList<String> getFavorites() {
        return favorites;
    }

    public void setFavorites(ArrayList<String> favorites) {
        this.favorites = favorites;
    }

    public UserSubs[] getSubs_data() {
        return subs_data;
    }

    public void setSubs_data(UserSubs[] subs_data) {
        this.subs_data = subs_data;
    }
}
