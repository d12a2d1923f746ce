package com.prilario.guides.app.model;

import java.io.Serializable;

/**
 * One content block: type "te" text, "ti" title, "im" image file name, "vi" video; cnt is its
 * text or file name.
 */
public class Content implements Serializable {

    String type;
    String cnt;
    int order;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCnt() {
        return cnt;
    }

    public void setCnt(String cnt) {
        this.cnt = cnt;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
