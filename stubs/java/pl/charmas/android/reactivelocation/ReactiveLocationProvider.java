// Stand-in for android-reactive-location's ReactiveLocationProvider (RxJava 1 line), which is not
// served: it asks Android's LocationManager instead of the fused provider.
package pl.charmas.android.reactivelocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import rx.Observable;
import rx.functions.Func0;

public class ReactiveLocationProvider {
    private final Context context;

    public ReactiveLocationProvider(Context context) {
        this.context = context;
    }

    /**
     * On subscribe, emits the newest last known fix of the enabled providers and completes; emits
     * nothing when there is none. Without location permission the subscriber gets a SecurityException.
     */
    public Observable<Location> getLastKnownLocation() {
        return Observable.defer(new Func0<Observable<Location>>() {
            @Override
            public Observable<Location> call() {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location best = null;
                for (String provider : manager.getProviders(true)) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
                return best == null ? Observable.<Location>empty() : Observable.just(best);
            }
        });
    }
}
