package com.prilario.guides.app.event;

import com.prilario.guides.app.model.Place;

import java.util.ArrayList;

/**
 * Carries the filtered place list as given, without copying it; message is always empty.
 */
public class FilteredPlacesEvent extends BaseEvent {
    ArrayList<Place> listPlace;

    public FilteredPlacesEvent(ArrayList<Place> listPlace) {
        super("");
        this.listPlace = listPlace;
    }

    public ArrayList<Place> getListPlace() {
        return listPlace;
    }
}
