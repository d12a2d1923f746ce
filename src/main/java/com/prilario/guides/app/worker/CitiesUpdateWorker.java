package com.prilario.guides.app.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.prilario.guides.app.TipApplication;

/**
 * Asks the server for the catalogue and app versions; CityService posts AppUpdeteEvent and
 * CitiesUpdeteEvent with the outcome.
 */
public class CitiesUpdateWorker extends Worker {

    public CitiesUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        TipApplication.getTipApplication().cityService.citiesVersionAPI();
        return Result.success();
    }
}
