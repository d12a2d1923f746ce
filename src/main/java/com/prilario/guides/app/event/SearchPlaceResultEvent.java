/*
 * Carries search results as two lists, places and category infos, with an empty message. Both
 * lists are stored and returned as the same objects, so a change made by any receiver is seen by
 * every other holder.
 */
package com.prilario.guides.app.event;

import com.prilario.guides.app.model.CategoryInfo;
import com.prilario.guides.app.model.Place;

import java.util.ArrayList;

public class SearchPlaceResultEvent extends BaseEvent {
    ArrayList<Place> listPlace;
    ArrayList<CategoryInfo> listCAtegory;

    public SearchPlaceResultEvent(ArrayList<Place> listPlace, ArrayList<CategoryInfo> listCAtegory) {
        super("");
        this.listPlace = listPlace;
        this.listCAtegory = listCAtegory;
    }

    public ArrayList<Place> getListPlace() {
        return listPlace;
    }

    public ArrayList<CategoryInfo> getListCAtegory() {
        return listCAtegory;
    }
}
