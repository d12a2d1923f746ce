// Stand-in for the OpenWeatherMap wrapper's Coord, which is not served: a latitude/longitude pair.
package az.openweatherapi.model.gson.common;

public class Coord {
    private Double lat;
    private Double lon;

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }
}
