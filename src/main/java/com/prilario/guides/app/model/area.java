package com.prilario.guides.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * A neighbourhood outline; each point is [longitude, latitude] as text.
 */
public class area implements Serializable {

    List<String[]> polygonpoints;

    public List<String[]> getPolygonpoints() {
        return polygonpoints;
    }

    public void setPolygonpoints(List<String[]> polygonpoints) {
        this.polygonpoints = polygonpoints;
    }
}
