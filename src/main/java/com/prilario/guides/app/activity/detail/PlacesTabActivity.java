/*
 * Shows one city's places, narrowed to a category or a collection, as a list fragment under a
 * Google map, with a paywall overlay on top. onCreate reads the intent extras, registers on the
 * app bus and runs initView, initData and, once places are available, initPlaces; in that order
 * the views and the fragment exist before markers are drawn. initPlaces reads places from the
 * shared PlaceService or, for an uncached category, runs CategoryPlacesWorker and tries again when
 * it succeeds. Marker drawing goes through addMarkersToMap, which replaces currentPlaces with the
 * places it could place and then fits the camera in updateMapBounder. The map grows and shrinks
 * between two heights when the overlay or back button is tapped. The paywall is re-checked after
 * resume, after login and on subscription or verify events.
 */
package com.prilario.guides.app.activity.detail;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.login.LoginActivity;
import com.prilario.guides.app.activity.subscription.SubscriptionsActivity;
import com.prilario.guides.app.event.PlacesLoadingProgressEvent;
import com.prilario.guides.app.event.SubscriptionsBuyedEvent;
import com.prilario.guides.app.event.VerifyEvent;
import com.prilario.guides.app.fragment.BaseLocationActivity;
import com.prilario.guides.app.interfaces.MapClick;
import com.prilario.guides.app.model.CategoryInfo;
import com.prilario.guides.app.model.Collection;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.model.Place;
import com.prilario.guides.app.navigation.Navigator;
import com.prilario.guides.app.service.PlaceService;
import com.prilario.guides.app.utils.AnalyticsHelper;
import com.prilario.guides.app.utils.AnimationHelper;
import com.prilario.guides.app.utils.Bus;
import com.prilario.guides.app.utils.FontAwesomeManager;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.LayoutUtil;
import com.prilario.guides.app.utils.LocationHelper;
import com.prilario.guides.app.utils.LoggerFactory;
import com.prilario.guides.app.utils.MapIconsManager;
import com.prilario.guides.app.utils.SVprogressHUD.SVProgressHUD;
import com.prilario.guides.app.utils.SVprogressHUD.SVProgressInstance;
import com.prilario.guides.app.utils.Utils;
import com.prilario.guides.app.worker.CategoryPlacesWorker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Listens to map readiness, marker taps and the my-location button, and takes MapClicked from the
 * list fragment so a tap there expands the map just like the overlay view does.
 */
public class PlacesTabActivity extends BaseLocationActivity implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationButtonClickListener , MapClick {

    /**
     * Set in the one-time setup block of onCreate before initView runs; initView needs it already
     * set to convert dp to pixels.
     */
    Context mContext;

    // ** VIEWS
    Toolbar toolbar_layout;
    Toolbar toolbar;
    MenuItem searchMenuItem;
    TextView tvTitleActivity;
    RelativeLayout rlToolBar;
    Button btCollapseSubscribe;
    Button btExpandedSubscribe;
    ImageView imvExpandedClose;
    NestedScrollView nestedScrollView;
    TextView tvpaywallRemain;
    CoordinatorLayout main_content;
    RelativeLayout rlBottomMenu;
    LinearLayout llViewPlaceInfo;
    View vOverlayMap;
    RelativeLayout rlBackToList;
    FrameLayout frameLayoutMap;
    RelativeLayout rlbounderMap;
    ImageView imvTopbarBack;
    View vOverlayMapInFragment;
    View rvPaywall;
    MySupportMapFragment mapFragment;
    ConstraintLayout clExtendPaywall;
    ConstraintLayout clCollapsePaywall;
    TextView tvCollapseTitle;
    TextView tvExpandedTitle;
    TextView tvExpandedDetail;
    TextView tvExpandedViewsEnded;
    CircleImageView imvPlaceThumb;
    AppCompatTextView placeName;
    AppCompatTextView placeLocation;
    // **

    //** GOOGLE
    private GoogleMap mMap;
    LinearLayout.LayoutParams layoutParamsMapFullScreen;
    RelativeLayout.LayoutParams layoutParamsFrameMapFullScreen;
    RelativeLayout.LayoutParams layoutParamsMapSmall;
    RelativeLayout.LayoutParams layoutParamsFrameMapSmall;
    FragmentTransaction ft;
    PlaceFragment placeFragment;


    AppBarLayout appBarLayout;

    SupportMapFragment supportMapFragment;

    /**
     * The two map heights below are computed in initView and handed to AnimationHelper: the map
     * expands from minHeightMapView to maxHeightMapView and shrinks back the same way.
     */
    int maxHeightHeaderView = 0;
    int maxHeightMapView = 0;
    /**
     * Comes from 250 scaled by LayoutUtil.densityMultiply; it is the map height while the list is
     * shown.
     */
    int minHeightMapView = 0;
    Bus bus;


    WorkManager mWorkManager;

    OneTimeWorkRequest mRequest;

    /**
     * Starts empty; the map and list work from currentPlaces instead.
     */
    List<Place> listAllPlace = new LinkedList<>();

    /**
     * Guards onMapReady so it clears the map and adds markers only on its first call.
     */
    boolean isMapLoaded = false;
    /**
     * The marker drawn with the active icon and z-index 10; a second tap on it opens the place
     * details.
     */
    Marker markerActive;
    /**
     * Place of the active marker; the info strip opens its details, and it is null when the last
     * tapped marker had no known place.
     */
    Place selectedMarkerPlace;

    /**
     * True while the map is expanded; set at the end of the expand animation and cleared at the
     * end of the shrink animation.
     */
    boolean mapExtended = false;
    /**
     * Passed to userService.checkViews; it becomes false once checkViews reports the views as
     * ended, so later checks pass false.
     */
    boolean countDown = true;
    /**
     * False on every new instance, so the bus registration in onCreate runs once per activity
     * object.
     */
    boolean isLoaded = false;
    /**
     * Holds the last loading progress value accepted by the progress event handler; getProgress
     * returns it.
     */
    int progress = 0;
    public CategoryInfo categoryInfo;
    public Collection collection;
    /**
     * City key.
     */
    public String cityKey;
    /**
     * City the details of which the current activity
     * shows.
     */
    public FCity mFCity;

    /**
     * Returns an explicit intent with no extras; the caller must add KEY_INTENT_CITY, since the
     * map and analytics read mFCity, and either KEY_INTENT_COLLECTION or KEY_INTENT_CATEGORY, or
     * onCreate builds no list or map.
     */
    public static Intent createIntent(Context context) {
        Intent mIntent = new Intent();
        mIntent.setClass(context, PlacesTabActivity.class);
        return mIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstance){
        // The window flags below let the status bar be drawn in the grey colour instead of being
        // translucent.
        super.onCreate(savedInstance);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.md_grey_300));
        // The layout must be set before getIntentData and the init methods, which all look views
        // up by id.
        setContentView(R.layout.activity_places_tab);

        getIntentData();

        // The bus registration here lets the paywall and place-loading @Subscribe handlers below
        // receive events.
        if (!isLoaded){
            bus = TipApplication.getTipApplication().getBus();
            bus.register(this);
            mContext = this;
            navigator = new Navigator(this);
            isLoaded = true;
        }

        // On the category path the list and map are built while places are still loading or not
        // yet loading (the city's worker has not started), but the markers wait for the progress
        // event to call initPlaces. A collection is always built at once.
        if (categoryInfo != null) {
            if (getPlaceService().isPlacesLoading || !getPlaceService().placesLoaded) {
                initView();
                initData();
            } else {
                if (getPlaceService().placesLoaded) {
                    initView();
                    initData();
                    initPlaces();
                }
            }
        } else {
            if (collection != null) {
                initView();
                initData();
                initPlaces();
            }
        }

    }

    /**
     * Every resume schedules its own paywall check, so returning from another screen re-reads the
     * view count and subscription state.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // A Handler created on the main thread posts to the main looper, so paywall runs on the UI
        // thread one second later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                paywall();
            }
        }, 1000);

    }

    /**
     * Each extra is optional; cityKey is taken from the city's id when the city extra is present,
     * and collection or category stay null when absent.
     */
    private void getIntentData(){
        if (getIntent()!=null){
            if (getIntent().hasExtra("KEY_INTENT_CITY")){
                mFCity =(FCity)getIntent().getSerializableExtra("KEY_INTENT_CITY");
                cityKey = mFCity.get_id();

            }
            if (getIntent().hasExtra("KEY_INTENT_COLLECTION")){
                collection = (Collection) getIntent().getSerializableExtra("KEY_INTENT_COLLECTION");
            }
            if (getIntent().hasExtra("KEY_INTENT_CATEGORY")){
                categoryInfo = (CategoryInfo)getIntent().getSerializableExtra("KEY_INTENT_CATEGORY");
            }

        }
    }

    /**
     * Picks one of three overlay states from the user service: collapsed, extended or hidden. The
     * views are looked up again on each call, so this works even when initView never ran.
     */
    private void paywall() {

        // checkViews gets countDown as its argument, so the first call that reports the views as
        // ended turns countDown off for every later call on this activity.
        boolean isEnded = TipApplication.getTipApplication().userService.checkViews(countDown);
        boolean hasSubscription = TipApplication.getTipApplication().userService.hasSubscription();

        if (isEnded) {
            countDown = false;
        }

        rvPaywall = findViewById(R.id.paywall);
        clExtendPaywall = findViewById(R.id.bs_expanded_container);
        clCollapsePaywall = findViewById(R.id.bs_collapsed_container);

        // Case table: views ended and no subscription gives the collapsed bar; views not ended and
        // no subscription gives the extended panel with true; a subscription hides the overlay
        // whatever the view count.
        if (isEnded && !hasSubscription) {
            showPaywallCollapse();
        } else {
            if (!hasSubscription ) {
                showPaywallExtended(true);
            } else {
                hidePaywall();
            }
        }
    }

    private void hidePaywall() {
        rvPaywall.setVisibility(View.GONE);
    }

    /**
     * Collapsed bar: shows the remaining view count from userService.getViews and a button that
     * opens the extended panel with false, whose close arrow only hides the overlay.
     */
    private void showPaywallCollapse() {

        tvpaywallRemain = findViewById(R.id.bs_collapsed_remaining_tv);

        tvpaywallRemain.setText(String.valueOf(TipApplication.getTipApplication().userService.getViews()));

        FontUtils.setFont(tvpaywallRemain);

        btCollapseSubscribe = findViewById(R.id.bs_collapsed_buy_btn);

        FontUtils.setFont(btCollapseSubscribe, 2);

        btCollapseSubscribe.setText("نمایش بیشتر");

        // Each call sets a fresh listener, replacing the one set by an earlier paywall run.
        btCollapseSubscribe.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        showPaywallExtended(false);
                    }
                });
            }
        });

        tvCollapseTitle = findViewById(R.id.bs_collapsed_title_tv);

        FontUtils.setFont(tvCollapseTitle);

        // Alpha is set to 0 right after making the bar visible so the animation below fades it in
        // over 300 ms; it also translates the bar by its current height.
        clCollapsePaywall.setVisibility(View.VISIBLE);
        clCollapsePaywall.setAlpha(0f);
        // getHeight returns the height from the last layout pass, so the translation distance
        // depends on whether the bar had been laid out before.
        clCollapsePaywall.animate().translationY(clCollapsePaywall.getHeight()).alpha(1f).setDuration(300);
        // Only one of the two panels is visible at a time; the collapsed bar replaces the extended
        // panel here, and showPaywallExtended does the reverse.
        clExtendPaywall.setVisibility(View.GONE);
        rvPaywall.setVisibility(View.VISIBLE);
    }

    /**
     * The flag is copied to a final local so the close-arrow listener can read it. With true the
     * arrow finishes the activity and the ended text is visible; with false the arrow only hides
     * the overlay.
     */
    private void showPaywallExtended(boolean viewsEnded) {

        final boolean isEnded = viewsEnded;

        imvExpandedClose = findViewById(R.id.bs_expanded_back_arrow);

        // A listener set on an earlier call is replaced, so the arrow always follows the flag of
        // the latest call.
        imvExpandedClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnded) {
                    finish();
                } else {
                    rvPaywall.setVisibility(View.GONE);
                }

            }
        });

        btExpandedSubscribe = findViewById(R.id.bs_expanded_subscribe_btn);

        FontUtils.setFont(btExpandedSubscribe, 2);

        tvExpandedViewsEnded = findViewById(R.id.bs_expanded_ended_tv);

        FontUtils.setFont(tvExpandedViewsEnded, 2);

        if (viewsEnded) {
            tvExpandedViewsEnded.setVisibility(View.VISIBLE);
        } else {
            tvExpandedViewsEnded.setVisibility(View.GONE);
        }

        tvExpandedTitle = findViewById(R.id.bs_expanded_title_tv);

        FontUtils.setFont(tvExpandedTitle);

        tvExpandedDetail = findViewById(R.id.bs_expanded_detail_tv);

        FontUtils.setFont(tvExpandedDetail);

        // Logged-out users get a sign-up button that opens the login screen; logged-in users get a
        // subscribe button. Both titles and details come from string resources.
        if (!TipApplication.getTipApplication().userService.isLogedin) {

            tvExpandedTitle.setText(R.string.paywall_all_access_pass);
            tvExpandedDetail.setText(R.string.paywall_all_access_pass_detail);
            btExpandedSubscribe.setText(R.string.button_sing_up);
            // Request code 0 is matched in onActivityResult, which re-runs paywall when the login
            // screen returns result 1000.
            btExpandedSubscribe.setOnClickListener( new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = LoginActivity.createIntent(PlacesTabActivity.this);
                    intent.putExtra("KEY_INTENT_LOGIN_SUBSCRIPTION", true);
                    intent.putExtra("WINDOW_TYPE", "REGISTER");
                    // The transition animation is overridden right after the start call so it
                    // applies to the login screen's entrance.
                    startActivityForResult(intent, 0);
                    overridePendingTransition(R.anim.activity_enter_back, R.anim.activity_exit_back);

                }
            });

        } else {

            btExpandedSubscribe.setText(R.string.paywall_subscribe_plan);
            // Started without a result; the paywall refreshes after a purchase through the
            // SubscriptionsBuyedEvent handler instead.
            btExpandedSubscribe.setOnClickListener( new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = SubscriptionsActivity.createIntent(PlacesTabActivity.this);
                    startActivity(intent);

                }
            });

            tvExpandedTitle.setText(R.string.paywall_all_access_pass_logedin);
            tvExpandedDetail.setText(R.string.paywall_all_access_pass_detail_logedin);
        }

        // The collapsed bar is hidden before the extended panel fades in, and the outer overlay is
        // made visible last so the user never sees both panels at once.
        clCollapsePaywall.setVisibility(View.GONE);

        clExtendPaywall.setVisibility(View.VISIBLE);
        clExtendPaywall.setAlpha(0f);
        clExtendPaywall.animate().translationY(clExtendPaywall.getHeight()).alpha(1f).setDuration(300);

        rvPaywall.setVisibility(View.VISIBLE);
    }

    /**
     * Only the login request (code 0) returning 1000 triggers a paywall refresh; other results
     * leave the overlay as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 1000 && requestCode == 0) {

            paywall();
        }
    }

    /**
     * Re-runs paywall on the UI thread after a purchase event whose isLoaded is true, because
     * paywall changes views.
     */
    @Subscribe
    public void onEvent(SubscriptionsBuyedEvent subscriptionsBuyedEvent) {
        if (subscriptionsBuyedEvent.isLoaded()) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    paywall();
                }
            });
        }
    }

    // EVENT FOR PAYWALL
    @Subscribe
    public void onEvent(VerifyEvent verifyEvent) {
        // Re-checks the paywall only when verification reported no error; failed verifications
        // leave the overlay unchanged.
        if (!verifyEvent.isHasError()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    paywall();
                }
            });
        }
    }

    /**
     * Builds a drawer entry with the header title colour for both states, the drawer selected
     * colour and the bold typeface from FontUtils.
     */
    private PrimaryDrawerItem createDrawerItem(long identifier,
                                               int nameRes,
                                               int selectedIcon,
                                               int icon) {
        return new PrimaryDrawerItem()
                .withIdentifier(identifier)
                .withName(nameRes)
                .withTextColor(R.color.header_title)
                .withSelectedTextColor(R.color.header_title)
                .withSelectedColor(R.color.drawer_selected_option)
                .withSelectedIcon(selectedIcon)
                .withIcon(icon)
                .withTypeface(FontUtils.sTypefaceBold);
    }

    // *********************************    T O O L B A R ****************************************
    private void initView() {
        // TOOLBAR
        toolbar_layout = findViewById(R.id.vg_toolbar);
        // Both toolbar fields point to the same view.
        toolbar = toolbar_layout;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(Utils.getHomeAsUpIndicator( this, 0.0f));
        rlBottomMenu = findViewById(R.id.rlBottomMenu);

        tvTitleActivity = findViewById(R.id.title_actionbar);

        tvTitleActivity.setVisibility(View.VISIBLE);

        FontUtils.setFont(tvTitleActivity, 2);

        // Example: on a 1920 px tall screen at density 3, 74 dp is 222 px, so the expanded map
        // height is 1920 − 222 = 1698 px.
        Point screenSize = Utils.getScreenSize(this);

        maxHeightMapView = screenSize.y-(int)Utils.convertDpToPixel(74, mContext);

        minHeightMapView = LayoutUtil.densityMultiply(this, 250);

        // The info strip stays hidden until a marker with a known place is tapped, and
        // onBackToListClicked hides it again.
        llViewPlaceInfo = findViewById(R.id.llViewPlaceInfo);
        llViewPlaceInfo.setVisibility(View.GONE);

        placeLocation = findViewById(R.id.placeLocation);
        FontUtils.setFont(placeLocation, 3);

        placeName = findViewById(R.id.placeName);
        FontUtils.setFont(placeName, 2);


        // Tapping the strip opens the details of selectedMarkerPlace; it does nothing while no
        // place is selected.
        llViewPlaceInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlaceInfoClicked(v);
            }
        });

        vOverlayMap = findViewById(R.id.vOverlayMap);

        rlBackToList = findViewById(R.id.rlBackToList);
        rlbounderMap = findViewById(R.id.rlbounderMap);
        frameLayoutMap = findViewById(R.id.frameLayoutMap);

        FontUtils.setFont(rlBackToList);
        FontUtils.setFont(rlbounderMap);
        FontUtils.setFont(frameLayoutMap);

        // Returning false leaves each touch unconsumed, so it reaches the map and other handlers
        // underneath.
        rlbounderMap.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // The overlay sits over the small map; tapping it starts the expand animation instead of
        // letting the small map take gestures.
        vOverlayMap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onVMapOverlayClicked(v);
            }
        });

        // The back-to-list button stays hidden until the map has finished expanding.
        rlBackToList.setVisibility(View.GONE);
        FontUtils.setFont(rlBackToList);
        rlBackToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackToListClicked();
            }
        });

        // These are the views' own layout param objects, holding the small-map sizes from the
        // layout file.
        layoutParamsMapSmall = (RelativeLayout.LayoutParams) rlbounderMap.getLayoutParams();
        layoutParamsFrameMapSmall = (RelativeLayout.LayoutParams) frameLayoutMap.getLayoutParams();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The full-screen params take the expanded height, not the whole screen, leaving room for
        // the 74 dp offset.
        layoutParamsMapFullScreen = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParamsMapFullScreen.height = maxHeightMapView;

        layoutParamsFrameMapFullScreen = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParamsFrameMapFullScreen.height = maxHeightMapView;

        // Permission and map setup wait one second after initView. The permission request is made
        // only once ever, because of the flag kept in sharedPrefsCache; initializeMapView runs
        // every time and leads to onMapReady.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!sharedPrefsCache.isLocationRequested()) {
                    checkLocationPermissions();
                }
                initializeMapView();
            }
        }, 1000);

        // The HUD stays up until initPlaces dismisses it, so it keeps showing while category
        // places are still loading or while the worker runs.
        mSVProgressHUD = SVProgressInstance.showWithStatus(mContext, "Loading...");
    }

    /**
     * Adds a PlaceFragment that shows the same city in single mode and gets a reference back to
     * this activity. A collection takes precedence over a category for both the fragment's data
     * and the toolbar title.
     */
    private void initData() {

        ft = getSupportFragmentManager().beginTransaction();
        placeFragment = new PlaceFragment();
        placeFragment.mFCity = mFCity;
        placeFragment.isSingle = true;
        placeFragment.setPlacesTabActivity(this);
        if (collection != null) {
            placeFragment.setCollection(collection);
            tvTitleActivity.setText(collection.getName());
        } else {
            if (categoryInfo != null) {
                placeFragment.setCategoryInfo(categoryInfo);
                tvTitleActivity.setText(categoryInfo.getName());
            }
        }

        // The fragment is tagged "A"; commit is asynchronous, so the fragment is not attached as
        // soon as this method returns.
        ft.add(R.id.container, placeFragment, "A");
        ft.commit();
    }

    // *********************************    END  T O O L B A R **************************************

    // region PlaceService
    public PlaceService getPlaceService() {
        // Place data lives in the application-wide PlaceService, shared with the worker and
        // progress events that fill it.
        return TipApplication.getTipApplication().placeService;
    }

    // endregion

    // region OnPlaceInfoClicked                       >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    private void onPlaceInfoClicked(View v) {
        // Opening details is skipped when no marker place is selected, and any exception thrown
        // while starting the details screen is logged, not rethrown.
        if (selectedMarkerPlace != null) {
            try {
                navigator.startPlaceDetailActivity(this, mFCity, selectedMarkerPlace, "place_info_clicked");
            } catch (Exception e) {
                LoggerFactory.logStackTrace(e);
            }
        }
    }
    // endregion

    // region OnVMapOverlayClicked                       >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    private void onVMapOverlayClicked(View v) {

        // Analytics use the category's id and name when a category is set; otherwise they use the
        // city id with the collection name, so one of the two must be set.
        if (categoryInfo != null) {
            AnalyticsHelper.logSelectCityContent(categoryInfo.get_id(), categoryInfo.getName(),
                    "map_overlay_clicked", mFCity.getName(), mFCity.get_id());
        } else {
            AnalyticsHelper.logSelectCityContent(mFCity.get_id(), collection.getName(),
                    "map_overlay_clicked", mFCity.getName(), mFCity.get_id());
        }


        // v is kept in vOverlayMapInFragment so the shrink animation in onBackToListClicked
        // animates the same view back.
        vOverlayMap.setVisibility(View.GONE);
        vOverlayMapInFragment = v;
        // Grows the map from minHeightMapView to maxHeightMapView; the map is cleared when the
        // animation starts and redrawn with big icons (size 2) when it ends.
        AnimationHelper.animateMapHeight(this, rlbounderMap, frameLayoutMap, v,
                minHeightMapView, maxHeightMapView, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (mMap != null) {
                            mMap.clear();
                        }

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rlBackToList.setVisibility(View.VISIBLE);
                        // Bringing the map container to the front keeps it above the list while
                        // expanded.
                        rlbounderMap.bringToFront();
                        placeName.setText("");
                        placeLocation.setText("");

                        // The my-location layer is shown only while the map is expanded and is
                        // turned off again when it shrinks.
                        myLocationEnable(true);

                        // Redraws from currentPlaces, which addMarkersToMap has already narrowed
                        // to places with usable coordinates.
                        addMarkersToMap(currentPlaces, 2);
                        mapExtended = true;

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

    }

    // endregion
    // region OnBackToListClicked                       >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    private void onBackToListClicked() {

        // Reverses onVMapOverlayClicked: same analytics rule, height animated from max to min, and
        // markers redrawn with small icons (size 1) when it ends.
        if (categoryInfo != null) {
            AnalyticsHelper.logSelectCityContent(categoryInfo.get_id(), categoryInfo.getName(),
                    "map_back_to_list_clicked", mFCity.getName(), mFCity.get_id());
        } else {
            AnalyticsHelper.logSelectCityContent(mFCity.get_id(), collection.getName(),
                    "map_back_to_list_clicked", mFCity.getName(), mFCity.get_id());
        }

        AnimationHelper.animateMapHeight(this, rlbounderMap, frameLayoutMap, vOverlayMapInFragment,
                maxHeightMapView, minHeightMapView, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The map is cleared and my-location turned off at the start of the
                        // animation, so the old big markers never show on the small map.
                        mMap.clear();
                        rlBackToList.setVisibility(View.GONE);
                        myLocationEnable(false);

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        vOverlayMap.setVisibility(View.VISIBLE);
                        llViewPlaceInfo.setVisibility(View.GONE);
                        // The list scrolls back to its top when the map returns to its small size.
                        placeFragment.goToTop();
                        mapExtended = false;

                        addMarkersToMap(currentPlaces, 1);

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });


    }
    // endregion

    public int getProgress() {
        // Returns the last progress value accepted by the PlacesLoadingProgressEvent handler, or 0
        // before any was accepted.
        return progress;
    }

    /**
     * Sets currentPlaces from the cache, draws the markers and dismisses the HUD; it can run from
     * onCreate, the progress event or the worker observer.
     */
    private void initPlaces() {

        // A collection's places are looked up by the collection name, a category's by its id.
        if (collection != null) {
            currentPlaces = getPlaceService().getCollectionsPlaces(collection.getName());
        } else {
            if (categoryInfo != null) {
                currentPlaces = getPlaceService().getCategoriesPlaces(categoryInfo.get_id());
                // A null result means the category is not cached yet: the worker is started and
                // this method returns without drawing or dismissing the HUD, and it runs again
                // when the worker succeeds.
                if (currentPlaces == null) {
                    loadCategoryPlacesWorker();
                    return;
                }
            }
        }

        // Returns at once while the map is not ready; onMapReady then draws currentPlaces itself
        // on its first call.
        addMarkersToMap(currentPlaces, 1);

        // The dismiss is posted to the UI thread because this method may be reached from a bus
        // event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSVProgressHUD.dismiss();
            }
        });
    }

    /**
     * observeForever is not tied to the activity lifecycle, so the observer is removed by hand
     * from the LiveData it observes once the run ends. A failed or cancelled run leaves the HUD
     * showing.
     */
    public void loadCategoryPlacesWorker() {
        // Each call enqueues a new one-time request and keeps it in mRequest; its id is used for
        // the LiveData lookup below.
        mWorkManager = WorkManager.getInstance();

        // The worker gets the category id under the key "catid".
        mRequest = new OneTimeWorkRequest.Builder(CategoryPlacesWorker.class)
                .setInputData(createInputData(categoryInfo.get_id()))
                .build();
        mWorkManager.enqueue(mRequest);

        final LiveData<WorkInfo> workInfoLiveData = mWorkManager.getWorkInfoByIdLiveData(mRequest.getId());
        workInfoLiveData
                .observeForever(new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workInfo) {
                        // On SUCCEEDED, initPlaces reads the cache again, and if it is still empty
                        // it enqueues another run. Any finished state detaches the observer, so it
                        // fires at most one success.
                        if (workInfo != null) {
                            if (workInfo.getState().equals(WorkInfo.State.SUCCEEDED)) {
                                initPlaces();
                            }
                            if (workInfo.getState().isFinished())
                                workInfoLiveData.removeObserver(this);
                        }
                    }
                });
    }

    /**
     * Wraps the category id in WorkManager input data under "catid", the key read by
     * CategoryPlacesWorker.
     */
    private Data createInputData(String categoryId) {

        Data.Builder builder = new Data.Builder();
        return builder.putString("catid",categoryId).build();
    }

    // Event  LOADING PLACES
    @Subscribe
    public void onEvent(PlacesLoadingProgressEvent event) {

        // Only the exact value 10000000 is stored and starts initPlaces; every other progress
        // value is ignored.
        if (event.getProgress() == 10000000) {
            progress = event.getProgress();
            
            initPlaces();
        }
    }

    /**
     * Asks for fine location only when neither fine nor coarse location is granted, with request
     * code 101. The requested flag is set only after a request, so a user holding coarse
     * permission alone is checked again on each start.
     */
    private void checkLocationPermissions() {
        int locationPermission;
        locationPermission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            locationPermission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);

                sharedPrefsCache.setLocationRequested(true);
            }
        }
    }

    /**
     * Centers on the city at zoom 3, wires marker clicks, the my-location button and the custom
     * info window, then draws markers once.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The city coordinates are strings and are parsed here, so a city whose latitude or
        // longitude is not a number makes Double.parseDouble throw.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(Double.parseDouble(mFCity.getLatitude())
                        , Double.parseDouble(mFCity.getLongitude())), 3));
        mMap.getUiSettings().setZoomControlsEnabled(false);

        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        mMap.setOnMarkerClickListener(this);

        try {
            mMap.setOnMyLocationButtonClickListener(this);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMap.setContentDescription("Map with lots of markers.");

        // When initPlaces ran before the map was ready, its markers were skipped, and they are
        // drawn here from currentPlaces; later redraws go through initPlaces and the resize
        // animations.
        if (!isMapLoaded) {
            mMap.clear();
            addMarkersToMap(currentPlaces, 1);
            isMapLoaded = true;
        }

    }

    /**
     * Fits the camera to the city point and every place with coordinates. It does nothing without
     * a map or with no places.
     */
    private void updateMapBounder() {

        if (mMap == null) {
            return;
        }

        if (currentPlaces == null || currentPlaces.size() == 0) {
            return;
        }

        // Bounds are computed in doInBackground and applied in onPostExecute, which AsyncTask runs
        // on the UI thread.
        new AsyncTask<String, String, String>() {
            int size = 0;
            LatLngBounds bounds;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... params) {

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                try {
                    // A parsed city point adds 2 to size, and a parse failure adds 1.
                    builder.include(new LatLng( Double.parseDouble(mFCity.getLatitude()),Double.parseDouble(mFCity.getLongitude())));
                    size += 2;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    size++;
                } catch (Exception e) {
                    e.printStackTrace();
                    size++;
                }

                // Only places with non-empty latitude and longitude strings count; their parsed
                // LatLng is stored on the Place so later calls reuse it, and a place that fails to
                // parse is skipped.
                for (int i = 0; i < currentPlaces.size(); i++) {

                    if (currentPlaces.get(i).getLatitude() != null && currentPlaces.get(i).getLatitude().length() != 0 &&
                            currentPlaces.get(i).getLongitude() != null && currentPlaces.get(i).getLongitude().length() != 0) {
                        try {
                            if (currentPlaces.get(i).getLatLng() == null) {
                                currentPlaces.get(i).setLatLng(new LatLng(Double.parseDouble(currentPlaces.get(i).getLatitude()), Double.parseDouble(currentPlaces.get(i).getLongitude())));
                            }

                            builder.include(currentPlaces.get(i).getLatLng());
                            size++;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            continue;
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                }

                // Example: a parsed city point plus three places with coordinates gives size 5;
                // the bounds are built from those four points.
                if (size > 0) {
                    bounds = builder.build();
                }

                return null;
            }

            // The 50 px padding keeps edge markers from touching the map border.
            @Override
            protected void onPostExecute(String result) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (bounds != null)
                            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                    }
                });
            }
        }.execute();
    }

    /**
     * Places one marker per place, iconSize 1 for small icons and 2 for big ones, then narrows
     * currentPlaces and fits the camera. It returns at once while the map is not ready or places
     * is null.
     */
    private void addMarkersToMap(final List<Place> places, final int iconSize) {
        if (mMap == null) {
            return;
        }

        if (places == null) {
            return;
        }

        // doInBackground does nothing; all marker work runs in onPostExecute on the UI thread,
        // where Google Maps requires markers to be added.
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... params) {
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                runOnUiThread(new Runnable() {
                    public void run() {

                        // Builds the list that becomes currentPlaces. Example: three places, one
                        // with latitude "abc", give two markers and a two-item currentPlaces.
                        List<Place> newplaces = new ArrayList<Place>();

                        for (int i = 0; i < places.size(); i++) {
                            try {
                                // A coordinate parse failure skips the place before it is added to
                                // newplaces; a failure after that, while its icon or marker is
                                // made, still leaves it in newplaces.
                                Place place = places.get(i);

                                if (place.getLatLng() == null) {
                                    place.setLatLng(new LatLng(Double.parseDouble(place.getLatitude()), Double.parseDouble(place.getLongitude())));
                                }

                                newplaces.add(place);


                                BitmapDescriptor icon = null;

                                // Any iconSize other than 1 or 2 falls back to the small icon.
                                switch (iconSize) {
                                    case 1:
                                        icon = vectorToBitmapMini(place.getCat_id());
                                        break;
                                    case 2:
                                        icon = vectorToBitmapBig(place.getCat_id());
                                        break;
                                    default:
                                        icon = vectorToBitmapMini(place.getCat_id());
                                }


                                // The snippet carries the place key that onMarkerClick uses to
                                // find the place again; z-index 1 keeps normal markers below the
                                // active one at 10.
                                Marker marker = mMap.addMarker(new MarkerOptions().position(place.getLatLng())
                                        .title(place.getName()).icon(icon).snippet(place.getPlaceKey()).flat(false).rotation(0));
                                marker.setZIndex(1);
                                marker.setTag(place);


                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                continue;
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                        }
                        // Replaces currentPlaces even when another list was passed in, and
                        // updateMapBounder then fits the camera to the new list.
                        currentPlaces = newplaces;
                        updateMapBounder();
                    }
                });
            }
        }.execute();
    }

    /**
     * Renders the small marker for a category key: an oval in the category colour with a 1 px
     * border at half brightness. The result is cached in iconsMini, so each category is drawn only
     * once per activity.
     */
    private BitmapDescriptor vectorToBitmapMini(String Key) {
        BitmapDescriptor bmpDescriptor = null;
        CategoryInfo mCategoryInfo = null;


        // A cache hit returns before any category lookup or drawing.
        if (iconsMini.containsKey(Key)) {
            return iconsMini.get(Key);
        } else {
            mCategoryInfo = TipApplication.getTipApplication().categoryInfoService.getCategoryByKey(Key);
        }

        // The marker is a layout inflated without a parent, so it is measured and laid out by hand
        // below before drawing.
        View marker = getLayoutInflater().inflate(R.layout.view_custom_marker_mini, null);

        ImageView imageView = marker.findViewById(R.id.imvBackground);

        // Color.parseColor needs the category colour in a form like "#RRGGBB" and throws on
        // anything else.
        int borderColor = manipulateColor(Color.parseColor(mCategoryInfo.getColor()), 0.5f);

        int backgroundColor = Color.parseColor(mCategoryInfo.getColor());

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setStroke(1, borderColor);
        imageView.setBackground(gradientDrawable);

        // UNSPECIFIED lets the layout report its natural size, which becomes the bitmap size.
        marker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());

        // ARGB_8888 keeps transparency, so the area outside the oval stays clear on the map.
        Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(),
                marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        marker.draw(canvas);

        // The descriptor wraps the finished bitmap and is what MarkerOptions.icon and
        // Marker.setIcon accept.
        bmpDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        try {
            iconsMini.put(Key, bmpDescriptor);
        } catch (Exception e) {
            e.getMessage();
        }

        return bmpDescriptor;
    }

    /**
     * Same steps as vectorToBitmapMini with the big layout and a 2 px border, plus the category
     * icon glyph; results are cached in iconsBig.
     */
    private BitmapDescriptor vectorToBitmapBig(String Key) {
        BitmapDescriptor bmpDescriptor = null;
        CategoryInfo mCategoryInfo = null;


        if (iconsBig.containsKey(Key)) {
            return iconsBig.get(Key);
        } else {
            mCategoryInfo = TipApplication.getTipApplication().categoryInfoService.getCategoryByKey(Key);
        }

        View marker = getLayoutInflater().inflate(R.layout.view_custom_marker_big, null);

        ImageView imageView = marker.findViewById(R.id.imvBackground);

        int borderColor = manipulateColor(Color.parseColor(mCategoryInfo.getColor()), 0.5f);

        int backgroundColor = Color.parseColor(mCategoryInfo.getColor());

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setStroke(2, borderColor);
        imageView.setBackground(gradientDrawable);

        // add local icon
        TextView markerTextView = marker.findViewById(R.id.marker_text);

        // The icon string is parsed as HTML so character entities in it become the glyph.
        markerTextView.setText(Html.fromHtml(mCategoryInfo.getIcon()));


        // The choice of font depends only on whether the icon string contains "xe": with it, the
        // MapIconsManager font; without it, FontAwesome with false.
        if (mCategoryInfo.getIcon().contains("xe")){
            MapIconsManager.setFont(markerTextView);
        } else {
            FontAwesomeManager.setFont(markerTextView, false);
        }


        marker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(),
                marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        marker.draw(canvas);

        bmpDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        try {
            iconsBig.put(Key, bmpDescriptor);
        } catch (Exception e) {
            e.getMessage();
        }

        return bmpDescriptor;
    }

    /**
     * Renders the selected marker: white oval, black 2 px border and the glyph in the category
     * colour, cached per category key in iconsActive.
     */
    private BitmapDescriptor vectorToBitmapActive(String Key) {


        BitmapDescriptor bmpDescriptor = null;
        CategoryInfo mCategoryInfo = null;

        if (iconsActive.containsKey(Key)) {
            return iconsActive.get(Key);
        } else {
            mCategoryInfo = TipApplication.getTipApplication().categoryInfoService.getCategoryByKey(Key);
        }

        View marker = getLayoutInflater().inflate(R.layout.view_custom_marker_active, null);

        ImageView imageView = marker.findViewById(R.id.imvBackground);

        // Fixed colours keep the active marker's look the same for every category; only the glyph
        // colour follows the category.
        int border = Color.argb(255, 0, 0, 0);
        int backround = Color.argb(255, 255, 255, 255);


        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backround);
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setStroke(2, border);
        imageView.setBackground(gradientDrawable);

        TextView markerTextView = marker.findViewById(R.id.marker_text);

        markerTextView.setText(Html.fromHtml(mCategoryInfo.getIcon()));
        markerTextView.setTextColor(Color.parseColor(mCategoryInfo.getColor()));

        if (mCategoryInfo.getIcon().contains("xe")){
            MapIconsManager.setFont(markerTextView);
        } else {
            // FontAwesome is applied with true here and with false for the big marker.
            FontAwesomeManager.setFont(markerTextView, true);
        }

        marker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(),
                marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        marker.draw(canvas);

        bmpDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

        try {
            iconsActive.put(Key, bmpDescriptor);
        } catch (Exception e) {
            e.getMessage();
        }


        return bmpDescriptor;
    }

    /**
     * Scales each RGB channel by factor and keeps alpha; channels are capped at 255 for factors
     * above 1.
     */
    public int manipulateColor(int color, float factor) {
        int a = Color.alpha(color);
        // Example with factor 0.5: #FF8040 gives red 127.5, rounded to 128, green 64 and blue 32,
        // so the result is #804020 with the same alpha.
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        // With factor 1.5 a channel of 200 becomes 300 and is capped to 255.
        return Color.argb(a,
                Math.min(r, 255),
                Math.min(g, 255),
                Math.min(b, 255));
    }

    /**
     * A map fragment already held in R.id.map (restored with a recreated activity) is reused.
     * getMapAsync is called for it as for a fragment created here, and that call is what leads to
     * onMapReady.
     */
    public void initializeMapView() {
        // The fragment must live in R.id.map; a fragment found there is cast to
        // MySupportMapFragment.
        mapFragment = (MySupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        if (mapFragment == null) {
            //create map
            mapFragment = MySupportMapFragment.newInstance();
            //add map to container
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.map, mapFragment).commit();
        }
        // set this activity as the map ready callback
        mapFragment.getMapAsync(this);

        // Registers a touch callback that does nothing.
        if (mapFragment != null)
            mapFragment.setListener(new MySupportMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                }
            });
    }

    /**
     * Finds the marker's place through its snippet key in PlaceService. A second tap on the active
     * marker opens the place details, and a first tap makes the marker active.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        LoggerFactory.d("onMarkerClick : " + marker.toString());
        Place place = null;
        // Markers without a snippet get no place lookup and fall through to the branch that clears
        // the selection.
        if (marker.getSnippet() != null && marker.getSnippet().length() > 0) {
            place = getPlaceService().getPlaceByKey(marker.getSnippet());
        }

        if (place != null) {
            // The previous active marker is redrawn with the big icon and z-index 1; an
            // IllegalArgumentException during that step is ignored so the new selection still goes
            // ahead.
            if (markerActive != null) {
                if (markerActive.getId().equals(marker.getId())){
                    navigator.startPlaceDetailActivity(this, mFCity, place, "place_marker_clicked");
                    return true;
                }

                try {
                    Place prePlase = getPlaceService().getPlaceByKey(markerActive.getSnippet());
                    markerActive.setIcon(vectorToBitmapBig(prePlase.getCat_id()));
                    markerActive.setZIndex(1);
                } catch (IllegalArgumentException e) {
                }
            }

            // Z-index 10 draws the active marker above all others, which are at 1.
            markerActive = marker;
            marker.setZIndex(10);
            marker.setIcon(vectorToBitmapActive(place.getCat_id()));

            selectedMarkerPlace = place;
            LoggerFactory.d("onMarkerClick : place=" + selectedMarkerPlace.toString());
            // The info strip shows the marker title and the place's category name and opens
            // details through onPlaceInfoClicked.
            llViewPlaceInfo.setVisibility(View.VISIBLE);
            placeName.setText(marker.getTitle());
            placeLocation.setText(place.getCategoryName());

        } else {
            selectedMarkerPlace = null;
            LoggerFactory.d("marker select place null");
        }

        // Returning true consumes the click, so Google Maps does not run its default behaviour of
        // centering the camera and opening the info window.
        return true;

    }

    /**
     * Turns the map's my-location layer on or off; a missing location permission shows up as a
     * SecurityException, which is swallowed.
     */
    private void myLocationEnable(boolean enabled){
        if (enabled) {
            try {
                mMap.setMyLocationEnabled(enabled);
            } catch (SecurityException e) {
                // location permission not granted
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                mMap.setMyLocationEnabled(enabled);
            } catch (SecurityException e) {
                // location permission not granted
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {

        // Moves the camera only when the base class check locationStatusNoAirplan passes for this
        // city.
        if(locationStatusNoAirplan(mFCity,true)){
            currentLocation = LocationHelper.getCurrentLoaction();

            if (categoryInfo != null) {
                AnalyticsHelper.logSelectCityContentWithAction(categoryInfo.get_id(), categoryInfo.getName(),
                        "my_location_clicked", mFCity.getName(), mFCity.get_id());
            } else {
                AnalyticsHelper.logSelectCityContentWithAction(mFCity.get_id(), collection.getName(),
                        "my_location_clicked", mFCity.getName(), mFCity.get_id());

            }
            // Zoom 15 shows the user's surroundings at street level.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    currentLocation.getLatitude(), currentLocation.getLongitude()), 15));
        }
        // Returning true stops the map's own my-location camera move, so only the move above
        // happens.
        return true;
    }

    /**
     * Supplies the info window view for markers. Both views are inflated once in the constructor
     * and reused for every marker.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Because getInfoWindow returns this view, which is never null, Google Maps uses it for
         * the whole window and does not call getInfoContents.
         */
        private final View mWindow;

        private final View mContents;

        CustomInfoWindowAdapter() {
            mWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
            mContents = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {

            render(marker, mWindow);
            return mWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {

            return mContents;
        }

        /**
         * Hides the badge image and sets the title in black, or to an empty string when the marker
         * has no title.
         */
        private void render(Marker marker, View view) {
            ((ImageView) findViewById(R.id.badge)).setImageResource(R.drawable.marker_4);
            ((ImageView) findViewById(R.id.badge)).setVisibility(View.GONE);

            String title = marker.getTitle();
            TextView titleUi = ((TextView) findViewById(R.id.title));
            if (title != null) {
                SpannableString titleText = new SpannableString(title);
                // The span covers the whole title, so the full text is black.
                titleText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, titleText.length(), 0);
                titleUi.setText(titleText);
            } else {
                titleUi.setText("");
            }
        }
    }

    /**
     * The home arrow acts as back; every item, handled or not, is reported as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Lets the list fragment expand the map by passing its own view, which the shrink animation
     * later uses again.
     */
    @Override
    public void MapClicked(View v) {
        onVMapOverlayClicked(v);
    }

    private void fetchLastLocation() {
    }

    public String getCrrentCategoryKey() {
        return currentCategoryKey;
    }

    String currentCategoryKey;


    /**
     * Set by initPlaces from the cache and replaced by addMarkersToMap with only the places it
     * could place; the resize animations redraw from it.
     */
    List<Place> currentPlaces;

    /**
     * Icon caches keyed by category key, one per marker style; they last as long as the activity,
     * so each category's icons are drawn once.
     */
    Map<String, BitmapDescriptor> iconsMini = new HashMap<>();
    Map<String, BitmapDescriptor> iconsBig = new HashMap<>();
    Map<String, BitmapDescriptor> iconsActive = new HashMap<>();

    Location currentLocation;


    /**
     * Created in initView and dismissed in initPlaces.
     */
    SVProgressHUD mSVProgressHUD;
    String TAG = "PlacesTabActivity";
    private String defaultCategoryLabel = "\u064eALL";
}
