package com.prilario.guides.app.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.prilario.guides.app.TipApplication;

/**
 * Fills CityService's list of all stored cities (every download state) from the cities database.
 */
public class CityLoadAllWorker extends Worker {

    public CityLoadAllWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        TipApplication.getTipApplication().cityService.loadAllCities();
        return Result.success();
    }
}
