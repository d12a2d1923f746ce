/*
 * Starts the app's screens from a host activity. Most launchers log the selection through
 * AnalyticsHelper, build an Intent with extras under string keys such as KEY_INTENT_CITY, start
 * it, and then set a transition animation. The constructor keeps the activity only if it is an
 * AppCompatActivity and takes the application context and bus from TipApplication. Only the
 * private helpers startActivity and startActivityForResult skip a null activity. The other
 * launchers call appCompatActivity directly, so they need the navigator to have been built from an
 * AppCompatActivity.
 */
package com.prilario.guides.app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.detail.CityActivity;
import com.prilario.guides.app.activity.detail.DetailPlaceActivity;
import com.prilario.guides.app.activity.detail.PlacesTabActivity;
import com.prilario.guides.app.activity.detail.SearchPlaceActivity;
import com.prilario.guides.app.activity.filter.FilterActivity;
import com.prilario.guides.app.activity.home.HomeActivity;
import com.prilario.guides.app.activity.home.MenuWebViewActivity;
import com.prilario.guides.app.activity.setting.SettingsActivity;
import com.prilario.guides.app.common.pojo.PoiFilter;
import com.prilario.guides.app.fragment.CityNotifyDialogFragment;
import com.prilario.guides.app.model.CategoryInfo;
import com.prilario.guides.app.model.Collection;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.model.Place;
import com.prilario.guides.app.utils.AnalyticsHelper;
import com.prilario.guides.app.utils.Bus;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

public class Navigator {


    /**
     * This is null when the constructor received a plain Activity. Every launcher that
     * dereferences it directly assumes it is set.
     */
    private AppCompatActivity appCompatActivity;

    /**
     * This is the application context rather than the activity. It is passed to the createIntent
     * factories of the target activities.
     */
    private Context context;

    Bus bus;


    public Navigator(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            this.appCompatActivity = (AppCompatActivity) activity;
        } else {
            this.appCompatActivity = null;
        }
        this.context = TipApplication.getTipApplication().getApplicationContext();
        bus = TipApplication.getTipApplication().getBus();
    }

    public AppCompatActivity getAppCompatActivity() {
        return appCompatActivity;
    }

    private void startActivity(Intent intent) {
        if (appCompatActivity != null) {
            appCompatActivity.startActivity(intent);
        }
    }

    /**
     * CityActivity.startNewActivity builds the intent. The screen slides in from the bottom, and
     * the 0 means no exit animation for the current screen.
     */
    public void startCityDetailTabs2(String cityKey, String cityName, String source) {
        Intent in = CityActivity.startNewActivity(TipApplication.getTipApplication().getApplicationContext(), cityKey, cityName, source);
        appCompatActivity.startActivity(in);
        appCompatActivity.overridePendingTransition(R.anim.slide_in_bottom, 0);

    }

    /**
     * The city is sent twice: its get_id() under KEY_INTENT_CITY_KEY and the whole object under
     * KEY_INTENT_CITY. The selection is logged and a tracking event is sent before the launch.
     */
    public void startCityDetailTabs(FCity fCity, String source, String prefix, String postFix) {

        AnalyticsHelper.logSelectContent(fCity.getName(), fCity.get_id(), "city_clicked");
        AdTrace.trackEvent(new AdTraceEvent("n9ohh5")); // city view
        String cityKey = fCity.get_id();
        Intent in = new Intent(TipApplication.getTipApplication().getApplicationContext(), CityActivity.class);
        in.putExtra("KEY_INTENT_CITY_KEY", cityKey);
        in.putExtra("KEY_INTENT_CITY", fCity);
        appCompatActivity.startActivity(in);
        appCompatActivity.overridePendingTransition(R.anim.slide_in_bottom, 0);
    }

    /**
     * When categoryInfo is null, collection must be non-null because its name is logged. Both
     * extras are always put, and one of them may be null.
     */
    public void startPlaceTab(FCity fCity, Collection collection, CategoryInfo categoryInfo) {
        // The category path logs the category's id and name as "category_in_search_clicked". The
        // collection path logs the city id as the content id, with the collection name, as
        // "collection_clicked".
        if (categoryInfo != null) {
            AnalyticsHelper.logSelectCityContent(categoryInfo.get_id(),
                    categoryInfo.getName(), "category_in_search_clicked",
                    fCity.getName(), fCity.get_id());

        } else {
            AnalyticsHelper.logSelectCityContent(fCity.get_id(), collection.getName(),
                    "collection_clicked",
                    fCity.getName(), fCity.get_id());
        }

        Intent in = new Intent(TipApplication.getTipApplication().getApplicationContext(), PlacesTabActivity.class);
        in.putExtra("KEY_INTENT_CITY_KEY", fCity.get_id());
        in.putExtra("KEY_INTENT_CITY", fCity);
        in.putExtra("KEY_INTENT_COLLECTION", collection);
        in.putExtra("KEY_INTENT_CATEGORY", categoryInfo);

        appCompatActivity.startActivity(in);
        appCompatActivity.overridePendingTransition(R.anim.slide_in_bottom, 0);
    }

    public void startSearchPlaceActivity(FCity fCity) {
        AnalyticsHelper.logSelectContent(fCity.getName(), fCity.get_id(),
                "search_in_city_clicked");

        Intent in = new Intent(TipApplication.getTipApplication().getApplicationContext(), SearchPlaceActivity.class);
        in.putExtra("KEY_INTENT_CITY", fCity);
        appCompatActivity.startActivity(in);
        appCompatActivity.overridePendingTransition(R.anim.slide_in_bottom, 0);
    }

    /**
     * KEY_INTENT_CITY_KEY here comes from fCity.getCityKey(), while the other launchers use
     * get_id(). abstractTitle becomes the logged event name. The transition uses the
     * activity_enter_back and activity_exit_back pair instead of the bottom slide.
     */
    public void startPlaceDetailActivity(Activity activity, FCity fCity, Place place, String abstractTitle) {

        AnalyticsHelper.logSelectCityContent(place.get_id(), place.getName(), abstractTitle,
                fCity.getName(), fCity.get_id());

        Intent intent = new Intent(TipApplication.getTipApplication().getApplicationContext(), DetailPlaceActivity.class);
        intent.putExtra("KEY_INTENT_PLACE", place);
        intent.putExtra("KEY_INTENT_CITY_KEY", fCity.getCityKey());
        intent.putExtra("KEY_INTENT_CITY", fCity);

        appCompatActivity.startActivity(intent);
        appCompatActivity.overridePendingTransition(R.anim.activity_enter_back, R.anim.activity_exit_back);

    }

    /**
     * Nothing happens unless the host is a HomeActivity. In that case the call is forwarded with
     * the argument 1.
     */
    public void startNextCity() {
        if (appCompatActivity != null && appCompatActivity instanceof HomeActivity) {
            ((HomeActivity) appCompatActivity).hideCitiesFragment(1);
        }
    }

    /**
     * Both steps go through the "notification-dialog" tag. A dialog already under that tag is
     * removed before a new instance is added.
     */
    public void openCity(FCity fCity, int startPosition) {
        // This is the same tag the new dialog is added under below, so only one notification
        // dialog is tracked at a time.
        Fragment prev = appCompatActivity.getSupportFragmentManager().findFragmentByTag("notification-dialog");
        if (prev != null) {
            FragmentTransaction ft = appCompatActivity.getSupportFragmentManager().beginTransaction();
            ft.remove(prev);
            ft.commit();
        }
        CityNotifyDialogFragment dialogFragment = CityNotifyDialogFragment.newInstance(fCity, startPosition);
        // A freshly created fragment is normally not added yet. The check keeps add from running
        // on an instance that is already attached.
        if (dialogFragment != null && !dialogFragment.isAdded()) {
            FragmentTransaction ft = appCompatActivity.getSupportFragmentManager().beginTransaction();
            ft.add(dialogFragment, "notification-dialog");
            ft.commit();
        }
    }


    public void openMarketPage() {
        final String appPackageName = TipApplication.getTipApplication().getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        if (intent.resolveActivity(TipApplication.getTipApplication().getPackageManager()) != null) {
            startActivity(intent);
        }
    }


    public void startHomeActivity() {
        startActivity(HomeActivity.createIntent(context, true));
    }

    /**
     * The helper skips the launch when there is no activity, but overridePendingTransition still
     * needs appCompatActivity to be non-null.
     */
    public void startSettingActivity() {
        startActivity(SettingsActivity.createIntent(context));
        appCompatActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
    }


    /**
     * The result returns to the host activity's onActivityResult with the same requestCode.
     */
    private void startActivityForResult(Intent intent, int requestCode) {
        if (appCompatActivity != null) {
            appCompatActivity.startActivityForResult(intent, requestCode);
        }
    }

    public void startFilterActivity(FCity currentCity, PoiFilter filter) {
        // This uses request code 1, so the host's onActivityResult must match 1 to read what
        // FilterActivity returns.
        startActivityForResult(FilterActivity.createIntent(context, currentCity, filter), 1);
    }

    /**
     * The page URL goes under KEY_INTENT_URL and the screen title under KEY_ACT_TITLE.
     */
    public void startMenuWebViewActivity(String url, String title) {

        Intent in = new Intent(TipApplication.getTipApplication().getApplicationContext(), MenuWebViewActivity.class);
        in.putExtra("KEY_INTENT_URL", url);
        in.putExtra("KEY_ACT_TITLE", title);
        appCompatActivity.startActivity(in);
        appCompatActivity.overridePendingTransition(R.anim.slide_in_bottom, 0);
    }

}
