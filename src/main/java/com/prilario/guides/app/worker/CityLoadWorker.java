package com.prilario.guides.app.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.event.CitiesEvent;
import com.prilario.guides.app.service.CityService;

/**
 * Loads the home city list: from the cities database, or from the server when it is empty (the
 * list then arrives with CityDataChanged "LOADED"). A list loaded here is also announced with
 * CitiesEvent.
 */
public class CityLoadWorker extends Worker {

    public CityLoadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        CityService cityService = TipApplication.getTipApplication().cityService;
        cityService.loadCities(true);
        if (cityService.isLoaded)
            TipApplication.getTipApplication().getBus().post(new CitiesEvent(true, ""));
        return Result.success();
    }
}
