/*
 * A plain holder of one transport kind's id, icon and name. Unlike most models here it is not
 * Serializable, so it cannot be put into an Intent or Bundle as a Serializable.
 */
package com.prilario.guides.app.model;

/**
 * A kind of transport; its _id keys Transport.around.
 */
public class TransportInfo {

    String _id;
    String icon;
    String name;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
