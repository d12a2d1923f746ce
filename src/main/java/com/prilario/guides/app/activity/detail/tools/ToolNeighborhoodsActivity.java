/*
 * Draws a city's neighborhoods as polygons on a Google map. onCreate reads the FCity extra, shows
 * a "Loading..." progress HUD and, half a second later, adds a MySupportMapFragment and asks it
 * for the map. onMapReady then dismisses the HUD, centers the camera on the city and adds one
 * polygon per area, so the city must be set before the map becomes ready.
 */
package com.prilario.guides.app.activity.detail.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.BaseActivity;
import com.prilario.guides.app.activity.detail.MySupportMapFragment;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.model.area;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.SVprogressHUD.SVProgressHUD;
import com.prilario.guides.app.utils.SVprogressHUD.SVProgressInstance;
import com.prilario.guides.app.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public final class ToolNeighborhoodsActivity extends BaseActivity implements OnMapReadyCallback{
    public FCity mFCity;
    /**
     * Set only in onMapReady; addPolygons depends on it being assigned first.
     */
    private GoogleMap mMap;


    MySupportMapFragment mapFragment;

    SVProgressHUD mSVProgressHUD;

    TextView tvTitleActivity;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ToolNeighborhoodsActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_neighborhood);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(Utils.getHomeAsUpIndicator(this, 0.0f));

        getIntentData();

        tvTitleActivity = findViewById(R.id.title_actionbar);
        tvTitleActivity.setVisibility(View.VISIBLE);
        FontUtils.setFont(tvTitleActivity, 2);
        tvTitleActivity.setText(R.string.tool_neighborhoods_title);

        // Kept so onMapReady can dismiss it once the map is ready.
        mSVProgressHUD = SVProgressInstance.showWithStatus(this, "Loading...");

        if (mapFragment == null) {
            // The fragment is created 500 ms later on the main thread. The isFinishing() check
            // skips this if the activity is closing in the meantime, so no transaction runs on a
            // finishing activity.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        FragmentManager fm = getSupportFragmentManager();
                        mapFragment = MySupportMapFragment.newInstance();
                        mapFragment.getMapAsync(ToolNeighborhoodsActivity.this);
                        // Replaces whatever sits in the R.id.map container with the new fragment.
                        fm.beginTransaction().replace(R.id.map, mapFragment).commit();
                    }
                }
            }, 500);

        }

    }


    private void getIntentData() {
        if (getIntent() != null && getIntent().hasExtra("KEY_INTENT_CITY")) {
            this.mFCity = (FCity) getIntent().getSerializableExtra("KEY_INTENT_CITY");
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Runs first; mapFragment is already set here, because the delayed task assigns it before
        // requesting this callback.
        initializeMapView();

        mSVProgressHUD.dismiss();
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setContentDescription("Map with lots of markers.");

        // Latitude, longitude and zoom are strings parsed here, and non-numeric values throw. The
        // camera zooms two levels out from the city value, e.g. "14" gives zoom 12.
        LatLng city_loc = new LatLng(Double.parseDouble(mFCity.getLatitude()),Double.parseDouble(mFCity.getLongitude()));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(city_loc,Integer.parseInt(mFCity.getZoom())-2));
        addPolygons();
    }

    private void addPolygons() {
        for ( area cityArea : mFCity.getArea()) {

            List<LatLng> pointList = new ArrayList<>();
            // Points are stored as [longitude, latitude]
            for ( String[] _coord: cityArea.getPolygonpoints()  ) {
                // For example, ["2.35", "48.85"] becomes LatLng(48.85, 2.35).
                LatLng point = new LatLng(Double.parseDouble(_coord[1]),Double.parseDouble(_coord[0]));
                pointList.add(point);
            }

            // Each area yields one polygon with a black outline and a light gray fill, added in
            // list order.
            mMap.addPolygon(new PolygonOptions()
                    .addAll(pointList)
                    .strokeColor(Color.BLACK)
                    .fillColor(Color.LTGRAY));
        }

    }

    public void initializeMapView() {
        if (mapFragment!= null) {
            // The touch listener does nothing; it is only installed.
            mapFragment.setListener(new MySupportMapFragment.OnTouchListener() {

                @Override
                public void onTouch() {
                }
            });
        }

    }






    /**
     * Marks every menu item handled; only home acts, by going back.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;


    }
}
