/*
 * Shows a city's transport guide as two optional lists: ways to arrive and ways to get around. The
 * city comes from the "KEY_INTENT_CITY" extra, and the activity registers itself on the
 * application bus. If the place service has not finished loading, it shows a progress HUD and
 * waits for a PlacesLoadingProgressEvent before calling initViewData on the UI thread. Otherwise
 * it fills the lists at once. The arrive list resolves place keys through PlaceService, and the
 * around list is filtered from the province service's transport catalogue.
 */
package com.prilario.guides.app.activity.detail.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.BaseActivity;
import com.prilario.guides.app.event.PlacesLoadingProgressEvent;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.model.Transport;
import com.prilario.guides.app.model.TransportInfo;
import com.prilario.guides.app.utils.Bus;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.SVprogressHUD.SVProgressHUD;
import com.prilario.guides.app.utils.SVprogressHUD.SVProgressInstance;
import com.prilario.guides.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public final class ToolTransportActivity extends BaseActivity {

    /**
     * Application-wide bus; registering on it is what lets onEvent receive the place-loading
     * progress events.
     */
    Bus bus;

    /**
     * Created only on the loading path, so it stays null when places were already loaded; onEvent
     * checks for that before dismissing.
     */
    SVProgressHUD mSVProgressHUD;
    /**
     * City whose transport is shown; only getIntentData assigns it, and initViewData dereferences
     * it without a check.
     */
    public FCity mFCity;
    NestedScrollView nestedScrollView;

    /**
     * Returns an explicit intent with no extras; callers must add "KEY_INTENT_CITY" themselves, as
     * ToolsFragment.openTool does.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ToolTransportActivity.class);
        return intent;
    }

    /**
     * Leaves mFCity untouched when the intent or the extra is missing.
     */
    private void getIntentData() {
        if (getIntent() != null && getIntent().hasExtra("KEY_INTENT_CITY")) {
            mFCity = (FCity) getIntent().getSerializableExtra("KEY_INTENT_CITY");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transport2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(Utils.getHomeAsUpIndicator(this, 0.0F));

        // Registration happens before the placesLoaded check, so a completion event posted just
        // after that check still reaches onEvent.
        bus = TipApplication.getTipApplication().getBus();
        bus.register(this);

        nestedScrollView = findViewById(R.id.nestedScrollView);
        nestedScrollView.setSmoothScrollingEnabled(true);

        tvTitleActivity = findViewById(R.id.title_actionbar);
        tvTitleActivity.setVisibility(View.VISIBLE);
        FontUtils.setFont(tvTitleActivity, 2);
        tvTitleActivity.setText(R.string.tool_transport_title);
        // Must run before initViewData, which reads mFCity.
        getIntentData();


        // The containers are looked up here, but they are only made visible inside initViewData
        // when their list has entries.
        llArrive = findViewById(R.id.ll_arriving);
        llAround = findViewById(R.id.ll_around);

        // Both branches end in initViewData: directly here, or from onEvent once loading
        // completes.
        if (!TipApplication.getTipApplication().placeService.placesLoaded) {

            mSVProgressHUD = SVProgressInstance.showWithStatus(this, "Loading...");
        } else {

            initViewData();
        }
    }

    TextView tvTitleActivity, tvArriveTitle, tvAroundTitle;
    LinearLayout llArrive, llAround;
    Transport transport;
    RecyclerView rvArrive, rvAround;
    String cityName;

    /**
     * Each section is filled and shown only when its data is non-null and non-empty; otherwise its
     * container keeps the visibility set by the layout.
     */
    private void initViewData() {

        transport = mFCity.getTransport();

        if (transport.getArrive() != null && transport.getArrive().size() > 0) {
            tvArriveTitle = findViewById(R.id.tv_arrive_title);
            FontUtils.setFont(tvArriveTitle, 2);
            tvArriveTitle.setVisibility(View.VISIBLE);
            // The city name is formatted into the transport_arriving_city string resource to give
            // the section title.
            tvArriveTitle.setText(String.format(getResources().getString(R.string.transport_arriving_city), mFCity.getName()));

            // The adapter receives place keys, not places; it resolves each key when a row is
            // bound, which needs the loaded places.
            TransportArriveAdapter transportArriveAdapter = new TransportArriveAdapter(transport.getArrive());

            rvArrive = findViewById(R.id.rv_arrive);
            rvArrive.setLayoutManager(new LinearLayoutManager(this));
            rvArrive.setAdapter(transportArriveAdapter);
            llArrive.setVisibility(View.VISIBLE);
        }

        if (transport.getAround() != null && transport.getAround().size() > 0) {

            tvAroundTitle = findViewById(R.id.tv_arround_title);
            FontUtils.setFont(tvAroundTitle, 2);
            tvAroundTitle.setVisibility(View.VISIBLE);

            //Load TransportItem List
            TipApplication.getTipApplication().provinceService.loadTransport();

            // Keeps only catalogue entries whose id is a key in the around map, in catalogue
            // order. For example, catalogue ids [a, b, c] with map keys {c, a} give the list [a,
            // c]. Map keys that have no catalogue entry are never shown.
            List<TransportInfo> listTransports = TipApplication.getTipApplication().provinceService.getTransports();
            List<TransportInfo> listTransport = new ArrayList<>();

            for (int i =0 ; i<listTransports.size(); i++) {

                if (transport.getAround().containsKey(listTransports.get(i).get_id())) {
                    listTransport.add(listTransports.get(i));
                }
            }

            // Row count and order come from the filtered list, and each row's description is
            // looked up in the map.
            TransportAroundAdapter transportAroundAdapter = new TransportAroundAdapter(transport.getAround(), listTransport);
            rvAround = findViewById(R.id.rv_around);
            rvAround.setLayoutManager(new LinearLayoutManager(this));
            rvAround.setAdapter(transportAroundAdapter);
            llAround.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onEvent(final PlacesLoadingProgressEvent event) {

        // Every other progress value is ignored, so the lists are filled only once the progress
        // equals this value.
        if (event.getProgress() == 10000000) {

            // The subscriber can be called off the main thread, so view setup and the HUD
            // dismissal are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    initViewData();
                    if (mSVProgressHUD != null)
                        mSVProgressHUD.dismiss();
                }
            });
        }
    }

    // This method is called when a menu item is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow behaves like Back; the method returns true for every item, including ones
        // it does not handle.
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
        }

        return true;
    }
}
