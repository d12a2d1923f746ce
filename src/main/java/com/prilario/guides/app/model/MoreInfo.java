/*
 * Serializable wrapper around one map from string keys to MoreInfoField values; Place builds one
 * for each more_info entry when it unpacks JSON.
 */
package com.prilario.guides.app.model;

import java.io.Serializable;
import java.util.Map;

public class MoreInfo implements Serializable {

    Map<String,MoreInfoField> more_info_field;

    public Map<String, MoreInfoField> getMore_info_field() {
        return more_info_field;
    }

    public void setMore_info_field(Map<String, MoreInfoField> more_info_field) {
        this.more_info_field = more_info_field;
    }
}
