/*
 * Background work that takes a category id from the "catid" input and has the shared PlaceService
 * load the city's places, then build that category's list from them. It always returns success,
 * even if the input is missing.
 */
package com.prilario.guides.app.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.service.PlaceService;

/**
 * Makes the places of category "catid" available through PlaceService.getCategoriesPlaces, once
 * all of the city's places are loaded.
 */
public class CategoryPlacesWorker extends Worker {

    public CategoryPlacesWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String catId = getInputData().getString("catid");
        PlaceService placeService = TipApplication.getTipApplication().placeService;
        // Places are loaded first, because the category list is built from them.
        placeService.loadPlaces();
        placeService.loadCategoriesPlaces(catId);
        return Result.success();
    }
}
