package com.prilario.guides.app.worker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.event.PlacesLoadingProgressEvent;
import com.prilario.guides.app.service.PlaceService;

/**
 * Loads the places of the city opened last into its PlaceService: the special places first
 * (announced with the city's scount), then all of them (announced with 10000000). The events are
 * posted on the main thread after the current message, so the screens being built receive them.
 */
public class CityPlacesWorker extends Worker {

    public CityPlacesWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        PlaceService placeService = TipApplication.getTipApplication().placeService;
        placeService.isPlacesLoading = true;
        placeService.loadSpecialPlaces();
        post(new PlacesLoadingProgressEvent(placeService.getCity().getScount()));
        placeService.loadPlaces();
        placeService.isPlacesLoading = false;
        post(new PlacesLoadingProgressEvent(10000000));
        return Result.success();
    }

    private void post(final Object event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TipApplication.getTipApplication().getBus().post(event);
            }
        });
    }
}
