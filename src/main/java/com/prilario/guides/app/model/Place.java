/*
 * Serializable model of one guide place, filled by Jackson from JSON through its setters, with the
 * keys "lat", "long" and "more_info" mapped by annotation. Besides plain fields it derives several
 * values: a full image URL, a distance from the device location with its text form, and category
 * names looked up in the application's category service. calculateDistance must run before the
 * distance getters or the distance comparator give meaningful values. Nested comparators sort
 * lists of places by priority, update date, creation date or distance.
 */
package com.prilario.guides.app.model;

import android.location.Location;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.utils.LocationHelper;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Place implements Serializable {

    /**
     * Server-side identifier; getPlaceKey returns this same value.
     */
    String _id;
    String name,sub_name;
    String latitude,longitude;
    String lang;
    String cat_id;
    List<String> category_ids;
    List<String> tag_ids;
    String area;
    String image;
    String audio;
    int likes;
    String slug;
    boolean s;
    Contact contact;
    List<Content> content;
    /**
     * Filled by unpackMoreInfo with one MoreInfo for each key of the JSON more_info object; left
     * as it was when that object is absent or empty.
     */
    Map<String,MoreInfo> more_infos;
    /**
     * Compared numerically by the date comparators below.
     */
    long createdAt,updatedAt;
    /**
     * Transient, so Java serialization drops it and a deserialized copy holds null until setLatLng
     * is called again.
     */
    private transient LatLng latLng;
    int categoryType;
    /**
     * Metres to the current location, rounded up; stays 0 until calculateDistance or setDistance
     * runs.
     */
    double distance;
    /**
     * Kilometre text built by calculateDistance, such as 2.5 followed by the fixed unit label.
     */
    String strDistance;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getSub_name() {
        return sub_name;
    }

    public void setSub_name(String sub_name) {
        this.sub_name = sub_name;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public List<String> getCategory_ids() {
        return category_ids;
    }

    public void setCategory_ids(List<String> category_ids) {
        this.category_ids = category_ids;
    }

    public List<String> getTag_ids() {
        return tag_ids;
    }

    public void setTag_ids(List<String> tag_ids) {
        this.tag_ids = tag_ids;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getImage() {
        // A non-null name with no "http" anywhere in it gets a fixed image base URL in front, so
        // "a.jpg" becomes the base followed by "a.jpg"; null, and any value containing "http",
        // come back unchanged.
        if(image!=null && !image.contains("http")) {
            return "https://guides.example/storage/images/places/" + image;
        }else{
            return image;
        }
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public List<Content> getContent() {
        return content;
    }

    public void setContent(List<Content> content) {
        this.content = content;
    }

    public Map<String, MoreInfo> getMore_infos() {
        return more_infos;
    }

    public void setMore_info(Map<String, MoreInfo> more_infos) {
        this.more_infos = more_infos;
    }

    /**
     * Jackson passes the "more_info" JSON object here; each inner field map is wrapped in a
     * MoreInfo under the same key, and the result replaces any earlier more_infos map. Null or
     * empty input changes nothing.
     */
    @JsonProperty("more_info")
    private void unpackMoreInfo(Map<String,Map<String,MoreInfoField>> more_info){

        if(more_info!=null && more_info.size()>0) {
            more_infos = new HashMap<String,MoreInfo>();
            for (Map.Entry<String, Map<String, MoreInfoField>> entry : more_info.entrySet()) {
                String key = entry.getKey();
                Map<String, MoreInfoField> value = entry.getValue();
                MoreInfo moreInfo = new MoreInfo();
                moreInfo.setMore_info_field(value);
                this.more_infos.put(key, moreInfo);
            }
        }
    }

    public boolean getS() {
        return s;
    }

    public void setS(boolean s) {
        this.s = s;
    }

    //distance
    public double getDistance() {
        return this.distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    //str distance
    public String getStrDistance() {
        return this.strDistance;
    }

    public void setStrDistance(String strdistance) {

        this.strDistance = strdistance;
    }

    //calculate distance from current
    public void calculateDistance(){
        // Latitude and longitude are stored as decimal strings, so a null or non-numeric value
        // makes Double.parseDouble throw before distance or strDistance change.
        Location locationA = new Location("locationA");

        locationA.setLatitude(Double.parseDouble(this.getLatitude()));
        locationA.setLongitude(Double.parseDouble(this.getLongitude()));
        // distanceTo gives metres, which are rounded up to a whole number, so 2500.3 m is stored
        // as 2501.
        this.distance = Math.ceil(locationA.distanceTo(LocationHelper.getCurrentLoaction()));

        // Divides by 1000 and keeps at most two decimals with trailing zeros dropped, so 2501 m
        // becomes 2.501 and is formatted as "2.5"; digits and separator follow the default locale.
        String strDistance = new DecimalFormat("#.##").format(this.distance/1000);
        this.strDistance = strDistance + " کیلومتر";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }



    /**
     * Jackson maps the JSON key "long" to this string in both directions; the "lat" pair below
     * does the same for latitude.
     */
    @JsonProperty("long")
    public String getLongitude() {
        return longitude;
    }

    @JsonProperty("long")
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @JsonProperty("lat")
    public String getLatitude() {
        return latitude;
    }

    @JsonProperty("lat")
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Returns the same list as getCategory_ids, not a copy.
     */
    public List<String> getCategories() {
        return category_ids;
    }

    public void setCategories(ArrayList<String> categories) {

    }



    /**
     * Looks up cat_id in the application-wide category service; when no category matches, the
     * result is an empty string rather than null.
     */
    public String getCategoryName() {
        TipApplication app = TipApplication.getTipApplication();
        CategoryInfo categoryInfo = app.categoryInfoService.getCategoryByKey(this.getCat_id());
        if(categoryInfo!=null){
            return categoryInfo.name;
        }else{
            return "";
        }

    }

    public void setCategoryName(String categoryName) {
    }

    /**
     * Example: category_ids [a, b] with names A and B gives "B A "; a null or empty list, or ids
     * with no matches, give an empty string.
     */
    public String getCategoriesName(){

        String result = "";

        if(this.getCategories()!=null && this.getCategories().size()>0){
            // Names are listed in reverse order of category_ids; a copy is reversed, so the stored
            // order stays as it is.
            List<String> categories = new ArrayList<>(this.getCategories());
            Collections.reverse(categories);

            for(String cat_id:categories){
                // Null ids and ids with no matching category are skipped; each name is followed
                // by a space, so any non-empty result ends with one.
                CategoryInfo categoryInfo = TipApplication.getTipApplication().categoryInfoService.getCategoryByKey(cat_id);
                if(categoryInfo!=null)
                    result+= categoryInfo.getName()+" ";
            }
        }

        if(result!="") {
            return result;
        }else{
            return "";
        }

    }

    public void setCommentCount(long commentCount) {
    }

    public long getCommentCount() {
        return 0;
    }

    public ArrayList<String> getSubcategories() {
        return null;
    }

    public void setDescription(String Description) {
    }

    public String getDescription() {
        return "";
    }

    public void setLoved(String loved) {
    }

    public String getLoved() {
        return "";
    }

    public void setEmail(String email) {
    }

    public String getEmail() {
        return "";
    }

    public String getPriority() {
        return "";
    }

    public String getFacebook() {
        return "";
    }

    public void setFacebook(String Facebook) {
    }

    public String getFromprice() {
        return "";
    }

    public String getToprice() {
        return "";
    }

    public String getThingstonote() {
        return "";
    }

    public ArrayList<String> getFacilities() {
        return null;
    }

    public String getOpeningtime() {
        return "";
    }

    public ArrayList<String> getPhotos() {
        return null;
    }


    public boolean isDeactived() {
        return false;
    }



    public String getPlaceKey() {
        return this._id;
    }

    public void setPlaceKey(String placeKey){

    }

    public String getAddress(){
        return "";
    }

    public String getTourDuration() {
        return "";
    }

    public String getTourGroupSize() {
        return "";
    }

    public int getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    /**
     * Higher numeric priority sorts first, because place2's value is compared against place1's; a
     * null or empty priority counts as 0, and non-numeric text makes Long.valueOf throw
     * NumberFormatException.
     */
    public static class PlaceComparatorPriority implements Comparator<Place> {
        @Override
        public int compare(Place place1, Place place2) {
            Long val1 = new Long(0);
            Long val2 = new Long(0);

            if(place1.getPriority()!=null && place1.getPriority().length()>0)
            {
                val1 = Long.valueOf(place1.getPriority());
            }

            if(place2.getPriority()!=null && place2.getPriority().length()>0)
            {
                val2 = Long.valueOf(place2.getPriority());
            }


            return  val2.compareTo(val1);
        }
    }
    /**
     * Ascending by updatedAt, so the oldest update comes first.
     */
    public static class PlaceComparatorUpdateDate implements Comparator<Place> {
        @Override
        public int compare(Place place1, Place place2) {
            Long sCompare = place1.getUpdatedAt();
            return  sCompare.compareTo(place2.getUpdatedAt());
        }
    }

    /**
     * Newest first, because place2's createdAt is compared against place1's.
     */
    public static class PlaceComparatorCreateDateDesc implements Comparator<Place>{
        @Override
        public int compare(Place place1, Place place2) {
            Long sCompare = place1.getCreatedAt();
            return  Long.valueOf(place2.getCreatedAt()).compareTo(sCompare);
        }
    }
    /**
     * Also puts the newest first, since it compares place2's createdAt against place1's in the
     * same way.
     */
    public static class PlaceComparatorCreateDate implements Comparator<Place> {
        @Override
        public int compare(Place place1, Place place2) {
            Long sCompare = place1.getCreatedAt();

            return  Long.valueOf(place2.getCreatedAt()).compareTo(sCompare);
        }
    }
    /**
     * Ascending by the stored distance field, so the nearest place comes first; a place never
     * passed to calculateDistance keeps 0 and sorts ahead of the others.
     */
    public static class PlaceComparatorDistance implements Comparator<Place> {
        @Override
        public int compare(Place place1, Place place2) {
            return  Double.valueOf(place1.distance).compareTo(place2.getDistance());
        }
    }

    /**
     * Short form that lists only name, sub_name and content.
     */
    public String toString2() {
        return "Place{" +
                ", name='" + name + '\'' +
                ", sub_name='" + sub_name + '\'' +
                ", content=" + content +
                '}';
    }

    /**
     * Lists every stored field except distance and strDistance; more_infos appears under the label
     * more_info.
     */
    @Override
    public String toString() {
        return "Place{" +
                "_id='" + _id + '\'' +
                ", name='" + name + '\'' +
                ", sub_name='" + sub_name + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", lang='" + lang + '\'' +
                ", cat_id='" + cat_id + '\'' +
                ", category_ids=" + category_ids +
                ", tag_ids=" + tag_ids +
                ", area='" + area + '\'' +
                ", image='" + image + '\'' +
                ", audio='" + audio + '\'' +
                ", likes=" + likes +
                ", slug='" + slug + '\'' +
                ", s=" + s +
                ", contact=" + contact +
                ", content=" + content +
                ", more_info=" + more_infos +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", latLng=" + latLng +
                ", categoryType=" + categoryType +
                '}';
    }
}
