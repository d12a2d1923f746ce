/*
 * Builds a comma-joined summary label for a PoiFilter. getFilterString starts with the sort label
 * from order(), passes it through price(), and then lets category() append a subcategory part. All
 * label text comes from the application's resources through TipApplication.
 */
package com.prilario.guides.app.utils;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.common.pojo.PoiFilter;
import com.prilario.guides.app.model.CategoryInfo;

import java.util.List;

public class FilterHelper {

    /**
     * Any locationType other than 2 gives the nearby label, including 0 and negative values.
     */
    public static String order(int locationType) {
        String result;
        // 2 is the "recommended" location type
        if(locationType == 2) {
            result = TipApplication.getTipApplication().getResources().getString(R.string.sort_recommended);
        } else {
            result = TipApplication.getTipApplication().getResources().getString(R.string.sort_nearby);
        }
        return result;
    }

    public static String getFilterString(PoiFilter filter) {
        String result = null;
        // Begins with order(), so result is never null from here on.
        result = order(filter.getLocationType());
        result = price(result, filter.getPrices());
        result = category(result, filter.getSubCategories());
        return result;
    }

    /**
     * A null or empty list returns the text unchanged. One item appends its name, for example a
     * single category named Bars adds ", Bars". Two or more items append the generic
     * multiple-subcategories label instead.
     */
    public static String category(String filterText, List<CategoryInfo> categoryList) {
        if(ListUtil.isNullOrEmpty(categoryList)) {
            return filterText;
        }
        if(categoryList.size() > 1){
            filterText += ", " + TipApplication.getTipApplication().getResources().getString(R.string.multiple_subcategories);
        } else {
            filterText += ", " + categoryList.get(0).getName();
        }
        return filterText;
    }

    public static String price(String filterText, List<Integer> priceList) {
        return filterText;
    }

}
