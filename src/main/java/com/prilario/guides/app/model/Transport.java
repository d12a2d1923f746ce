/*
 * Serializable holder for an arrive list of strings and an around map from string keys to
 * TransportItem entries, exposed through plain getters and setters.
 */
package com.prilario.guides.app.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Transport implements Serializable {

    List<String> arrive;
    Map<String,TransportItem> around;

    public List<String> getArrive() {
        return arrive;
    }

    public void setArrive(List<String> arrive) {
        this.arrive = arrive;
    }

    public Map<String, TransportItem> getAround() {
        return around;
    }

    public void setAround(Map<String, TransportItem> around) {
        this.around = around;
    }
}
