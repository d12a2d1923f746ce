/*
 * A Serializable holder of one description string, null until set.
 */
package com.prilario.guides.app.model;

import java.io.Serializable;

public class TransportItem implements Serializable {

    String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
