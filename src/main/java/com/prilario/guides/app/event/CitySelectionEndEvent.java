/*
 * Carries the FCity that a selection ended on, with an empty message.
 */
package com.prilario.guides.app.event;

import com.prilario.guides.app.model.FCity;

public class CitySelectionEndEvent extends BaseEvent {
    private FCity fCity;
    public CitySelectionEndEvent(FCity fCity) {
        super("");
        this.fCity = fCity;
    }

    public FCity getfCity() {
        return fCity;
    }
}
