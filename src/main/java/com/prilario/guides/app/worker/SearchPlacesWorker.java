/*
 * Runs a case-insensitive substring search over the shared PlaceService's places and over the
 * category tree from categoryInfoService, which it walks depth first. Matches go into two fresh
 * lists that are handed to the main looper and posted there on the app's bus as one event. The
 * worker returns success whether or not anything matched.
 */
package com.prilario.guides.app.worker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.event.SearchPlaceResultEvent;
import com.prilario.guides.app.model.CategoryInfo;
import com.prilario.guides.app.model.Place;
import com.prilario.guides.app.service.PlaceService;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the current city's places and the categories (children included) whose names contain
 * "word", ignoring case, and posts both lists with SearchPlaceResultEvent on the main thread. A
 * cancelled run posts nothing.
 */
public class SearchPlacesWorker extends Worker {

    public SearchPlacesWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The word is lowercased once here and each name is lowercased when it is compared, so
        // matching ignores case. An empty word matches every place and category that has a name,
        // since contains("") is true.
        String word = getInputData().getString("word").toLowerCase();
        PlaceService placeService = TipApplication.getTipApplication().placeService;
        // Loading first ensures getPlaces holds the current city's places before the scan.
        placeService.loadPlaces();

        final ArrayList<Place> places = new ArrayList<>();
        for (Place place : placeService.getPlaces()) {
            if (place.getName() != null && place.getName().toLowerCase().contains(word)) {
                places.add(place);
            }
        }
        final ArrayList<CategoryInfo> categories = new ArrayList<>();
        addCategories(TipApplication.getTipApplication().categoryInfoService.getCategories(), word, categories);

        // A worker stopped by this point posts no event, so a stopped search leaves no result
        // behind.
        if (!isStopped()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    TipApplication.getTipApplication().getBus().post(new SearchPlaceResultEvent(places, categories));
                }
            });
        }
        return Result.success();
    }

    /**
     * Adds matches in pre-order: a category, then its own children, then the next sibling. A null
     * child list ends that branch.
     */
    private void addCategories(List<CategoryInfo> list, String word, ArrayList<CategoryInfo> result) {
        if (list == null) return;
        for (CategoryInfo category : list) {
            if (category.getName() != null && category.getName().toLowerCase().contains(word)) {
                result.add(category);
            }
            addCategories(category.getCategories(), word, result);
        }
    }
}
