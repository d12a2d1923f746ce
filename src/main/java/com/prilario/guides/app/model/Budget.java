/*
 * Serializable holder for a budget section: a title and description, one BudgetItem for each of
 * the low, mid and top levels, and a money string. Every field is null until set, and the setters
 * store exactly what they are given.
 */
package com.prilario.guides.app.model;

import java.io.Serializable;

/**
 * A city's daily budget in three levels; money is HTML.
 */
public class Budget implements Serializable {

    String title;
    String desc;
    /**
     * Three separate references rather than a list, so a missing level shows up as a null field,
     * not as a shorter list.
     */
    BudgetItem low, mid, top;
    String money;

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

    public BudgetItem getLow() {
        return low;
    }

    public void setLow(BudgetItem low) {
        this.low = low;
    }

    public BudgetItem getMid() {
        return mid;
    }

    public void setMid(BudgetItem mid) {
        this.mid = mid;
    }

    public BudgetItem getTop() {
        return top;
    }

    public void setTop(BudgetItem top) {
        this.top = top;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
