/*
 * A catalogue city as read from JSON by Jackson, and also Serializable. Identity rests only on
 * _id: equals and hashCode use nothing else, so list lookups find a city whatever its download
 * state or progress. The download state is stored as the int of a DownloadState constant, and
 * isDownloadable compares against it. Getters marked @JsonIgnore are derived values and are kept
 * out of written JSON. The copy constructor copies field by field, but references are shared.
 */
package com.prilario.guides.app.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A city of the catalogue. Equal by _id. downloadState holds a DownloadState value as an int.
 */
public class FCity implements Serializable {

    /**
     * The stored int comes from getDownload_state, not from ordinal(), so renumbering a constant
     * changes what downloadState means. For example, DOWNLOADED is stored as 3.
     */
    public enum DownloadState {
        NOT_AVAILABLE(0), NOT_DOWNLOADED(1), DOWNLOADING(2), DOWNLOADED(3);

        private final int download_state;

        DownloadState(int download_state) {
            this.download_state = download_state;
        }

        public int getDownload_state() {
            return download_state;
        }
    }

    String _id;
    String name, sub_name;
    String image;
    String color;
    String province_name;
    String latitude, longitude;
    String zoom;
    int status;
    String v;
    int downloadState;
    int progress;
    int position;
    Map<String, Integer> ccount;
    int scount;
    List<Content> content;
    Transport transport;
    Budget budget;
    List<area> area;
    /**
     * Starts as an empty list, so a city made by the no-arg constructor, or parsed from data
     * without this key, returns an empty list. A later setCollections(null) would still store
     * null.
     */
    List<Collection> collections = new ArrayList<>();
    String bannerUrl, bannerPhotoUrl;

    /**
     * No-argument constructor, which Jackson uses to create the instance before filling its
     * fields.
     */
    public FCity() {
    }

    /**
     * Keeps the given id reference: the "-1"/"-2" header entries are compared with ==.
     */
    // Header entries ("-1", "-2") carry an empty name: the list code calls getName().isEmpty().
    public FCity(String _id) {
        this._id = _id;
        this.name = "";
    }

    /**
     * Shallow copy: primitives such as downloadState, progress and position are independent, but
     * ccount, content, area, collections, transport and budget are the same objects as in the
     * source. Changing, for example, the copy's collections list also changes the original's.
     */
    public FCity(FCity city) {
        this._id = city._id;
        this.name = city.name;
        this.sub_name = city.sub_name;
        this.image = city.image;
        this.color = city.color;
        this.province_name = city.province_name;
        this.latitude = city.latitude;
        this.longitude = city.longitude;
        this.zoom = city.zoom;
        this.status = city.status;
        this.v = city.v;
        this.downloadState = city.downloadState;
        this.progress = city.progress;
        this.position = city.position;
        this.ccount = city.ccount;
        this.scount = city.scount;
        this.content = city.content;
        this.transport = city.transport;
        this.budget = city.budget;
        this.area = city.area;
        this.collections = city.collections;
        this.bannerUrl = city.bannerUrl;
        this.bannerPhotoUrl = city.bannerPhotoUrl;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSub_name() {
        return sub_name;
    }

    public void setSub_name(String sub_name) {
        this.sub_name = sub_name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getZoom() {
        return zoom;
    }

    public void setZoom(String zoom) {
        this.zoom = zoom;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Category id to the number of the city's places in it.
     */
    public Map<String, Integer> getCcount() {
        return ccount;
    }

    public void setCcount(Map<String, Integer> ccount) {
        this.ccount = ccount;
    }

    /**
     * Number of special places.
     */
    public int getScount() {
        return scount;
    }

    public void setScount(int scount) {
        this.scount = scount;
    }

    public List<Content> getContent() {
        return content;
    }

    public void setContent(List<Content> content) {
        this.content = content;
    }

    public Transport getTransport() {
        return transport;
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }

    public Budget getBudget() {
        return budget;
    }

    public void setBudget(Budget budget) {
        this.budget = budget;
    }

    public List<area> getArea() {
        return area;
    }

    public void setArea(List<area> area) {
        this.area = area;
    }

    /**
     * Empty, not null, when the city has none.
     */
    public List<Collection> getCollections() {
        return collections;
    }

    public void setCollections(List<Collection> collections) {
        this.collections = collections;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getBannerPhotoUrl() {
        return bannerPhotoUrl;
    }

    public void setBannerPhotoUrl(String bannerPhotoUrl) {
        this.bannerPhotoUrl = bannerPhotoUrl;
    }

    @JsonIgnore
    public String getCityKey() {
        return _id;
    }

    /**
     * Every city the server marks downloadable is stored as NOT_DOWNLOADED or above.
     */
    @JsonIgnore
    public boolean isDownloadable() {
        // NOT_AVAILABLE is 0, so any other stored int counts as downloadable. For example,
        // DOWNLOADING (2) gives true, and so would an unlisted value such as 5.
        return downloadState != DownloadState.NOT_AVAILABLE.getDownload_state();
    }

    @JsonIgnore
    public boolean isNextCityPlaceHolder() {
        // An exact, case-sensitive match on the literal, called on the literal so that a null name
        // gives false rather than throwing.
        return "Next City?".equals(name);
    }

    @Override
    public boolean equals(Object o) {
        // Only _id decides equality: two cities with the same _id but different progress are
        // equal, and two cities with a null _id are equal to each other.
        if (this == o) return true;
        if (!(o instanceof FCity)) return false;
        String id = ((FCity) o)._id;
        return _id == null ? id == null : _id.equals(id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null _id hashes to 0, and equal ids give equal hashes.
        return _id != null ? _id.hashCode() : 0;
    }
}
