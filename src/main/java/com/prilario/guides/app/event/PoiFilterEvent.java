/*
 * Carries a PoiFilter with an empty message. It is the only event here whose payload can be
 * replaced after construction, through setPoiFilter.
 */
package com.prilario.guides.app.event;

import com.prilario.guides.app.common.pojo.PoiFilter;

public class PoiFilterEvent extends BaseEvent {
    private PoiFilter poiFilter;

    public PoiFilterEvent(PoiFilter poiFilter) {
        super("");
        this.poiFilter = poiFilter;
    }

    public PoiFilter getPoiFilter() {
        return poiFilter;
    }

    public void setPoiFilter(PoiFilter poiFilter) {
        this.poiFilter = poiFilter;
    }
}
