package com.prilario.guides.app.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.service.CityService;

/**
 * Downloads again the city whose id is the "cid" input (a city left DOWNLOADING, e.g. after a
 * catalogue update). Progress comes as CityDownloadingEvent, 100 when the city is DOWNLOADED.
 */
public class CityDownloadWorker extends Worker {

    public CityDownloadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String cityId = getInputData().getString("cid");
        CityService cityService = TipApplication.getTipApplication().cityService;
        for (FCity city : cityService.getCities()) {
            if (city.get_id().equals(cityId)) {
                cityService.cityAPI(city);
                return Result.success();
            }
        }
        return Result.failure();
    }
}
