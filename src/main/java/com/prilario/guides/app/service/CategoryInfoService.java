/*
 * Keeps the category tree both in memory and in the Couchbase Lite "categories" database. The
 * constructor calls loadCategories, which reads each stored document once and maps it to
 * CategoryInfo with Jackson. saveCategories replaces the whole database with a freshly parsed JSON
 * array and sets the in-memory list at the same time. getCategoryByKey searches that list
 * depth-first, and isFailed records whether the last load or save produced any categories.
 */
package com.prilario.guides.app.service;

import android.content.Context;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.DataSource;
import com.couchbase.lite.MutableDocument;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.Result;
import com.couchbase.lite.ResultSet;
import com.couchbase.lite.SelectResult;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.database.DatabaseManager;
import com.prilario.guides.app.model.CategoryInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The place categories, each with its child categories, kept in the "categories" database the
 * same way ProvinceService keeps provinces. isFailed is true while nothing is stored.
 */
public class CategoryInfoService extends BaseService {

    /**
     * Null until a load finds documents or a save parses the JSON; getCategories and
     * getCategoryByKey both read it.
     */
    List<CategoryInfo> categories;
    Query categoriesQuery;
    /**
     * A public field that callers read directly to learn the outcome of the last load or save.
     */
    public Boolean isFailed = false;

    public CategoryInfoService(Context context) {
        mContext = context;
        loadCategories();
    }

    public void loadCategories() {
        // Runs only while nothing is loaded: once categories is set, later calls do nothing, and
        // new data arrives only through saveCategories. After an empty or failed query the list
        // stays null, so the next call queries again.
        if (categories == null) {
            categoriesQuery = QueryBuilder.select(SelectResult.all())
                    .from(DataSource.database(TipApplication.getTipApplication().dbMgr.categoriesDatabase));

            try {
                ResultSet rs = categoriesQuery.execute();
                List<CategoryInfo> categoryList = new ArrayList<>();
                ObjectMapper oMapper = new ObjectMapper();
                // Ignoring unknown properties lets stored documents carry keys that CategoryInfo
                // lacks without failing the conversion.
                oMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                for (Result result : rs) {
                    // "categories" must match the database name used in saveCategories.
                    CategoryInfo category = oMapper.convertValue(result.getDictionary("categories").toMap(), CategoryInfo.class);
                    categoryList.add(category);
                }

                // An empty database is treated as a failure: categories stays null and isFailed
                // becomes true.
                if (!categoryList.isEmpty()) {
                    categories = categoryList;
                    isFailed = false;
                } else {
                    isFailed = true;
                }
            } catch (CouchbaseLiteException ex) {
                // In this branch categories was already null, and it stays null.
                isFailed = true;
                Log.e("loadCategories::", ex.getMessage());
            }
        }
    }

    /**
     * The top-level categories; null while none are stored.
     */
    public List<CategoryInfo> getCategories() {
        return categories;
    }

    public void saveCategories(String jsonString) {
        try {
            // The old database is deleted before one with the same name is opened, so the new
            // documents start from an empty store instead of adding to the old ones.
            if (TipApplication.getTipApplication().dbMgr.categoriesDatabase != null)
                TipApplication.getTipApplication().dbMgr.categoriesDatabase.delete();

            TipApplication.getTipApplication().dbMgr.categoriesDatabase = DatabaseManager.getDatabaseByName("categories");

            ObjectMapper oMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            CategoryInfo[] items = oMapper.readValue(jsonString, CategoryInfo[].class);
            // Arrays.asList gives a fixed-size list backed by the array, so add or remove on it
            // throws UnsupportedOperationException. The list is set before any document is
            // written, so it holds the parsed categories even if a later save throws.
            categories = Arrays.asList(items);

            for (CategoryInfo item : categories) {
                // Converting through Jackson turns each category, including nested child
                // categories, into maps and lists that a MutableDocument can hold, with the same
                // keys that loadCategories later maps back.
                Map<String, Object> dic = oMapper.convertValue(item, HashMap.class);
                MutableDocument newCategoryDoc = new MutableDocument(dic);
                TipApplication.getTipApplication().dbMgr.categoriesDatabase.save(newCategoryDoc);
            }

            // Reached only after every document has been saved; any exception above leaves
            // isFailed true instead.
            isFailed = false;
        } catch (Exception ex) {
            Log.e("saveCategories::", ex.getMessage());
            isFailed = true;
        }
    }

    /**
     * Finds a top-level or child category by id; null when there is none.
     */
    public CategoryInfo getCategoryByKey(String id) {
        return findCategory(categories, id);
    }

    /**
     * Depth-first: each category is checked, then its whole subtree, before the next sibling, and
     * the first match wins. For [A with child B, C], searching "C" checks A, then B, then C. A
     * null list or id gives null.
     */
    private CategoryInfo findCategory(List<CategoryInfo> list, String id) {
        if (list == null || id == null) return null;
        for (CategoryInfo category : list) {
            if (id.equals(category.get_id())) return category;
            CategoryInfo child = findCategory(category.getCategories(), id);
            if (child != null) return child;
        }
        return null;
    }
}
