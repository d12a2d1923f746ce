/*
 * Holds a user's point-of-interest filter for one city: the chosen category, the selected
 * subcategories and price levels, an optional collection and search text, and location state. The
 * copy constructors build a new filter whose subcategory and price lists are fresh lists holding
 * the same elements, while the city, category and collection references are shared. Subcategory
 * changes, location type changes and the clear methods recompute a summary string through
 * FilterHelper. setResultCount derives a total from per-subcategory counts. A nested creator
 * rebuilds a filter from a Parcel through the protected constructor.
 */
package com.prilario.guides.app.common.pojo;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.prilario.guides.app.model.CategoryInfo;
import com.prilario.guides.app.model.Collection;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.utils.FilterHelper;
import com.prilario.guides.app.utils.ListUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PoiFilter implements Serializable {

    private String cityId;
    private FCity city;
    private List<CategoryInfo> subtypes = new ArrayList<CategoryInfo>(); //categories
    private List<Integer> prices = new ArrayList<Integer>(); //budget
    private Collection collection;
    private String search;
    // Location is not serializable, so a serialized filter leaves the user location out.
    private transient Location userLocation;
    /**
     * The constructors set this to 0 when the user is located and to 2 otherwise. Other values
     * arrive only through setLocationType or a Parcel.
     */
    private int locationType;
    private boolean isSearching = false;
    private CategoryInfo category;

    /**
     * Cached summary from FilterHelper, refreshed only by generateStrFilter, so setSubtypes,
     * addPrice and removePrice leave it unchanged.
     */
    private String StrSubCategory="";
    /**
     * Stays 0 until setResultCount runs. The copy constructors carry over the last computed value.
     */
    private int resultCount=0;

    /**
     * A null source leaves the defaults: empty lists, null references and locationType 0.
     */
    public PoiFilter(PoiFilter poiFilter) {
        if (poiFilter != null) {
            this.category = poiFilter.getCategory();
            this.cityId = poiFilter.getCityId();
            this.city = poiFilter.getCity();
            this.resultCount = poiFilter.getResultCount();
            this.subtypes.clear();
            this.subtypes.addAll(poiFilter.getSubCategories());
            this.prices.clear();
            this.prices.addAll(poiFilter.getPrices());
            this.collection = poiFilter.getCollection();
            this.search = poiFilter.getSearch();
            this.userLocation = poiFilter.getUserLocation();
            this.locationType = poiFilter.locationType;
            this.isSearching = poiFilter.isSearching();
            this.StrSubCategory = poiFilter.getStrSubCategory();
        }
    }

    /**
     * Copies the same fields as the one-argument constructor but overrides locationType: true
     * gives 0, false gives 2.
     */
    public PoiFilter(PoiFilter poiFilter, boolean isLocated) {
        if (poiFilter != null) {
            this.category = poiFilter.getCategory();
            this.cityId = poiFilter.getCityId();
            this.city = poiFilter.getCity();
            this.resultCount = poiFilter.getResultCount();
            this.subtypes.clear();
            this.subtypes.addAll(poiFilter.getSubCategories());
            this.prices.clear();
            this.prices.addAll(poiFilter.getPrices());
            this.collection = poiFilter.getCollection();
            this.search = poiFilter.getSearch();
            this.userLocation = poiFilter.getUserLocation();
            if (isLocated) {
                this.locationType = 0;
            } else {
                this.locationType = 2;
            }
            this.isSearching = poiFilter.isSearching();
            this.StrSubCategory = poiFilter.getStrSubCategory();
        }
    }

    /**
     * Stamps each child of the category with its count from the city's count map, keyed by the
     * child's id, so result totals can later be summed. Ids missing from the map get 0. Both
     * arguments must be non-null, and the CategoryInfo objects are changed in place, so every
     * holder of them sees the new counts.
     */
    public PoiFilter(FCity city, CategoryInfo category, boolean isLocated) {
        this.category = category;

        if (category.getCategories() != null) {
            for (CategoryInfo categoryInfo : category.getCategories()) {
                String _id = categoryInfo.get_id();

                Integer count = city.getCcount().get(_id);

                categoryInfo.setCount(count == null ? 0 : count.intValue());


            }
        }

        this.cityId = city.get_id();
        this.city = city;
        if (isLocated) {
            this.locationType = 0;
        } else {
            this.locationType = 2;
        }
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public FCity getCity() {
        return city;
    }

    public void setCity(FCity city) {
        this.city = city;
    }

    public List<CategoryInfo> getSubCategories() {
        return subtypes;
    }

    /**
     * Swaps the list reference without recomputing StrSubCategory. Call generateStrFilter
     * afterwards if the summary must match.
     */
    public void setSubtypes(List<CategoryInfo> subtypes) {
        this.subtypes = subtypes;
    }

    /**
     * Duplicates are found with contains, so equal CategoryInfo values count once. The summary is
     * rebuilt only when the list actually changes.
     */
    public void addSubtype(CategoryInfo subtype) {
        if (!this.subtypes.contains(subtype)) {
            this.subtypes.add(subtype);
            generateStrFilter();
        }
    }

    public void removeSubtype(CategoryInfo subType) {
        if (this.subtypes.contains(subType)) {
            this.subtypes.remove(subType);
            generateStrFilter();
        }
    }

    public void generateStrFilter(){
        StrSubCategory = FilterHelper.getFilterString(this);
    }

    public List<Integer> getPrices() {
        return prices;
    }

    /**
     * Prices do not trigger a summary rebuild here, so StrSubCategory stays as it was.
     */
    public void addPrice(Integer price) {
        if (!this.prices.contains(price)) {
            this.prices.add(price);
        }
    }

    public void removePrice(Integer price) {
        if (this.prices.contains(price)) {
            // The argument is an Integer, so remove(Object) is chosen and the value is removed,
            // not the element at that index.
            this.prices.remove(price);
        }
    }

    public Collection getCollection() {
        return collection;
    }

    public void setCollection(Collection collection) {
        this.collection = collection;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public int getLocationType() {
        return this.locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
        generateStrFilter();
    }

    public boolean isSearching() {
        return this.isSearching;
    }

    public void setSearching(boolean searching) {
        this.isSearching = searching;
    }


    public Location getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(Location userLocation) {
        this.userLocation = userLocation;
    }

    /**
     * Restores only cityId, prices, collection, search, user location and location type, in a read
     * order that must match whatever wrote the parcel. City, category and subcategories stay
     * unset, and isSearching is set to false.
     */
    protected PoiFilter(Parcel in) {
        this.cityId = in.readString();
        List<Integer> newList = new ArrayList<Integer>();
        in.readList(newList, List.class.getClassLoader());
        this.prices = newList;
        this.collection = in.readParcelable(Collection.class.getClassLoader());
        this.search = in.readString();
        this.userLocation = in.readParcelable(Location.class.getClassLoader());
        this.locationType = in.readInt();
        this.isSearching = false;

    }

    public int describeContents() {
        return 0;
    }

    public String getStrSubCategory(){
        return  StrSubCategory;
    }

    public int getResultCount() {
        return resultCount;
    }

    /**
     * Sums the counts of the selected subcategories; for example, counts 3 and 5 give 8. With no
     * selection it falls back to the whole category's count, which needs a non-null category.
     */
    public void setResultCount() {
        resultCount = 0;

        if (getSubCategories().size() > 0) {
            for (CategoryInfo info : getSubCategories()) {
                resultCount += info.getCount();
            }
        } else {
            resultCount = category.getCount();
        }
    }

    /**
     * Only subcategories and prices decide emptiness, so a filter with just a collection or search
     * text still counts as empty.
     */
    public boolean isEmptyFilter() {
        return ListUtil.isNullOrEmpty(subtypes) && ListUtil.isNullOrEmpty(prices);
    }

    public void clearPoiFilter() {
        this.subtypes.clear();
        this.prices.clear();
        this.collection = null;
        this.search = null;
        this.isSearching = false;
        generateStrFilter();
    }

    /**
     * Clears exactly the same state as clearPoiFilter.
     */
    public void resetTypesFilter() {
        this.subtypes.clear();
        this.prices.clear();
        this.collection = null;
        this.search = null;
        this.isSearching = false;
        generateStrFilter();
    }

    /**
     * Unlike the full reset, this keeps prices and collection and drops only subcategories and
     * search.
     */
    public void clearSearch(){
        this.subtypes.clear();
        this.search = null;
        this.isSearching = false;
        generateStrFilter();
    }

    @Override
    public String toString() {
        return "PoiFilter{" +
                "cityId='" + cityId + '\'' +
                ", types=" +
                ", subtypes=" + subtypes +
                ", prices=" + prices +
                ", neighborhood=" +
                ", collection=" + collection +
                ", search='" + search + '\'' +
                ", userLocation=" + userLocation +
                ", locationType=" + locationType +
                ", isSearching=" + isSearching +
                '}';
    }

    public CategoryInfo getCategory() {
        return category;
    }

    /**
     * Factory that rebuilds filters from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<PoiFilter> CREATOR = new PoiFilterParcelCreator();

    static class PoiFilterParcelCreator implements Parcelable.Creator<PoiFilter> {

        public PoiFilter createFromParcel(Parcel in) {
            return new PoiFilter(in);
        }

        public PoiFilter[] newArray(int size) {
            return new PoiFilter[size];
        }

    }

}
