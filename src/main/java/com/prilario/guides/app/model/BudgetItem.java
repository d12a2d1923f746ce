/*
 * One budget level's title and description. It is Serializable so it can travel inside a
 * serialized Budget.
 */
package com.prilario.guides.app.model;

import java.io.Serializable;

public class BudgetItem implements Serializable {

    String title;
    String desc;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
