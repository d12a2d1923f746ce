/*
 * Carries a saved FCity with an empty message, and the field is package-private.
 */
package com.prilario.guides.app.event;

import com.prilario.guides.app.model.FCity;

public class SavedNavCityEvent extends BaseEvent {
    FCity fCity;
    public SavedNavCityEvent(FCity fCity) {
        super("");
        this.fCity = fCity;
    }

    public FCity getfCity() {
        return fCity;
    }

}
