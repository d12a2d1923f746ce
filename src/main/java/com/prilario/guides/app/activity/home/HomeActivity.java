package com.prilario.guides.app.activity.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.RenderScript;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.splash.PushNotificationActivity;
import com.prilario.guides.app.event.AppUpdeteEvent;
import com.prilario.guides.app.event.CitySelectionEndEvent;
import com.prilario.guides.app.event.ShowGuideEvent;
import com.prilario.guides.app.fragment.CitiesByContinentFragment;
import com.prilario.guides.app.fragment.CitiesFragment;
import com.prilario.guides.app.fragment.CitiesSearchFragment;
import com.prilario.guides.app.fragment.CityFragment;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.model.NavContinent;
import com.prilario.guides.app.navigation.Navigator;
import com.prilario.guides.app.service.CityService;
import com.prilario.guides.app.utils.AnimationHelper;
import com.prilario.guides.app.utils.DebouncingOnClickListener;
import com.prilario.guides.app.utils.DialogHelper;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.RSBlurProcessor;
import com.prilario.guides.app.utils.SVprogressHUD.SVProgressHUD;
import com.prilario.guides.app.utils.SVprogressHUD.SVProgressInstance;
import com.prilario.guides.app.utils.Util;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

/**
 * Main screen: the city grid (CitiesFragment), the search over cities and provinces
 * (CitiesSearchFragment, CitiesByContinentFragment) under a header that shrinks as the lists
 * scroll, the city card (CityFragment) that leads to HomeDownloadCityActivity, the remove screen,
 * the guided tour and the app-update dialogs.
 */
public class HomeActivity extends ResizingHeaderActivity implements ResizingHeaderActivity.ResizingHeader,
        CityFragment.CardHolderParent, CitiesFragment.CityDeleteParent {

    /**
     * Blurred picture of this screen, taken when a card or the remove screen opens. It is the
     * background of HomeDownloadCityActivity and HomeRemoveCityActivity.
     */
    public static Bitmap bitmap;

    EditText etSearch;
    ImageView ivSettings, ivSearchClose, ivCardBackground, ivCardImage;
    ViewGroup vgCardContainer, vgCard;
    SVProgressHUD mSVProgressHUD;
    CitiesFragment citiesFragment;
    CitiesSearchFragment citiesSearchFragment;
    CityFragment.CardHolderChild cardHolderChild;
    CityFragment cityFragment;
    /**
     * The city whose card is open, null while no card shows.
     */
    FCity cardCity;
    Dialog updateDialog;
    GuideView mGuideView;
    List<View> guideTargets = new ArrayList<>();
    List<Integer> guideTexts = new ArrayList<>();
    Handler mHandler = new Handler();

    public static Intent createIntent(Context context) {
        return new Intent(context, HomeActivity.class);
    }

    /**
     * With clearTop the home screen already in the task comes to the front and the screens above
     * it close.
     */
    public static Intent createIntent(Context context, boolean clearTop) {
        Intent intent = createIntent(context);
        if (clearTop)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ResizingHeaderActivity.setContentView looks the header views up in homeActivity.
        homeActivity = this;
        setContentView(R.layout.activity_home);
        navigator = new Navigator(this);
        TipApplication.getTipApplication().HomeLoaded = true;

        etSearch = findViewById(R.id.et_search);
        ivSettings = findViewById(R.id.iv_settings);
        ivSearchClose = findViewById(R.id.iv_search_close);
        vgCardContainer = findViewById(R.id.vg_card_container);
        vgCard = findViewById(R.id.vg_card);
        ivCardBackground = findViewById(R.id.iv_card_background);
        ivCardImage = findViewById(R.id.iv_high_quality);

        FontUtils.setFont(etSearch, 2);
        FontUtils.setFont(findViewById(R.id.tv_home_title), 1);

        ivSettings.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                navigator.startSettingActivity();
            }
        });
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    hideCitiesFragment(1);
            }
        });
        etSearch.addTextChangedListener(new SearchTextWatcher());
        ivSearchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        findViewById(R.id.iv_dim_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardCity != null)
                    closeCityCard(cardCity, false);
            }
        });
        // AnimationHelper places the card at window coordinates less the status bar height, so
        // the overlay starts below the status bar.
        ((ViewGroup.MarginLayoutParams) vgCardContainer.getLayoutParams()).topMargin = getStatusBarHeight();
        resetHeaderToMax();

        // The grid loads the cities only when none are loaded; it dismisses this HUD when they
        // arrive.
        CityService cityService = TipApplication.getTipApplication().cityService;
        if (cityService == null || cityService.getCities() == null)
            mSVProgressHUD = SVProgressInstance.showWithStatus(this, "Loading...");
        else
            mSVProgressHUD = new SVProgressHUD(this);

        if (savedInstanceState == null) {
            citiesFragment = CitiesFragment.newCitiesFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.vg_home_fragments, citiesFragment, "cities")
                    .commit();
        } else {
            citiesFragment = (CitiesFragment) getSupportFragmentManager().findFragmentByTag("cities");
            citiesSearchFragment = (CitiesSearchFragment) getSupportFragmentManager().findFragmentByTag("search");
        }

        // A push forwarded by the intro is shown the way BaseActivity shows one.
        if (getIntent().hasExtra("pushnotification")) {
            Intent intent = new Intent(this, PushNotificationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("pushnotification", getIntent().getSerializableExtra("pushnotification"));
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TipApplication.getTipApplication().HomeLoaded = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    public SVProgressHUD getmSVProgressHUD() {
        return mSVProgressHUD;
    }

    @Override
    public void onBackPressed() {
        if (cardCity != null)
            closeCityCard(cardCity, false);
        else if (getSupportFragmentManager().getBackStackEntryCount() > 1)
            getSupportFragmentManager().popBackStack();
        else if (citiesSearchFragment != null)
            closeSearch();
        else
            super.onBackPressed();
    }

    // ---------------------------------------------------------------- search and provinces

    /**
     * Shows the search over cities and provinces in place of the grid. direction is the side the
     * province grid slides in from. The "Next City?" card comes here too (Navigator.startNextCity).
     */
    public void hideCitiesFragment(int direction) {
        if (citiesSearchFragment != null)
            return;
        citiesSearchFragment = CitiesSearchFragment.newInstance(direction);
        getSupportFragmentManager().beginTransaction()
                .hide(citiesFragment)
                .add(R.id.vg_home_fragments, citiesSearchFragment, "search")
                .addToBackStack(null)
                .commit();
        // The search reads et_search as soon as it attaches, so it is there before any typing.
        getSupportFragmentManager().executePendingTransactions();
        ivSearchClose.setVisibility(View.VISIBLE);
        resetHeaderToMax();
    }

    private void closeSearch() {
        citiesSearchFragment = null;
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ivSearchClose.setVisibility(View.GONE);
        etSearch.setText("");
        etSearch.clearFocus();
        Util.hideKeyboard(this, etSearch);
        resetHeaderToMax();
    }

    /**
     * Feeds the search with what is typed. Typing while a province's cities show goes back to the
     * search first.
     */
    class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (citiesSearchFragment == null)
                return;
            if (getSupportFragmentManager().getBackStackEntryCount() > 1)
                getSupportFragmentManager().popBackStackImmediate();
            if (citiesSearchFragment.getView() != null)
                citiesSearchFragment.filterCities(s.toString());
        }
    }

    public void onContinentClicked(NavContinent navContinent) {
        getSupportFragmentManager().beginTransaction()
                .hide(citiesSearchFragment)
                .add(R.id.vg_home_fragments, CitiesByContinentFragment.newInstance(navContinent), "continent")
                .addToBackStack(null)
                .commit();
        resetHeaderToMax();
    }

    /**
     * The list shown on top, which holds the card's thumbnail.
     */
    private CityFragment.CardHolderChild getCardHolderChild() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vg_home_fragments);
        return fragment instanceof CityFragment.CardHolderChild ? (CityFragment.CardHolderChild) fragment : null;
    }

    // ---------------------------------------------------------------- city card

    /**
     * Grows the card of a city that is not downloaded out of its thumbnail (or fades it in without
     * one) over the blurred screen.
     */
    @Override
    public void openCityCard(FCity c, ImageView cityImageView) {
        if (cardCity != null)
            return;
        cardCity = c;
        bitmap = getBlurredScreen();
        ivCardBackground.setImageBitmap(bitmap);
        ivCardImage.setVisibility(View.VISIBLE);
        Util.hideKeyboard(this, etSearch);
        cityFragment = CityFragment.newCityFragment(c);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.vg_city_card_content, cityFragment)
                .commit();
        cardHolderChild = getCardHolderChild();
        if (cardHolderChild != null)
            cardHolderChild.onCityCardAttached(c, vgCard);
        AnimationHelper.animateCityCardIn(this, vgCardContainer, c, ivCardBackground, cityImageView,
                getStatusBarHeight(), null);
    }

    @Override
    public void showCityCard(FCity c) {
        openCityCard(c, null);
    }

    /**
     * Shrinks the card back into its thumbnail. Confirmed (the card's download was pressed and
     * the city saved) opens HomeDownloadCityActivity, where the download starts. Only the first
     * call acts: CitiesByContinentFragment closes the card once more after the save.
     */
    @Override
    public void closeCityCard(FCity c, final boolean confirmed) {
        if (cardCity == null)
            return;
        final FCity city = cardCity;
        final CityFragment.CardHolderChild child = cardHolderChild;
        final CityFragment fragment = cityFragment;
        cardCity = null;
        cityFragment = null;
        if (confirmed)
            startDownloadCity(city);
        ImageView thumbnail = child != null ? child.getCityImageView(city) : null;
        AnimationHelper.animateCityCardOut(this, vgCardContainer, ivCardBackground, thumbnail,
                getStatusBarHeight(), new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A card opened meanwhile keeps the overlay.
                        if (cardCity == null)
                            vgCardContainer.setVisibility(View.GONE);
                        if (fragment != null)
                            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                        if (child != null)
                            child.onCityCardDetached(city);
                        // The grid scrolls to the city that now downloads.
                        if (confirmed && TipApplication.getTipApplication().cityService.getCities().contains(city))
                            TipApplication.getTipApplication().getBus().post(new CitySelectionEndEvent(city));
                    }
                });
    }

    /**
     * The grid is back at its top after a selection: the header opens fully again.
     */
    @Override
    public void onCardDismissed() {
        resetHeaderToMax();
    }

    private void startDownloadCity(FCity city) {
        Intent intent = new Intent(this, HomeDownloadCityActivity.class);
        intent.putExtra("KEY_INTENT_CITY", city);
        intent.putExtra("KEY_INTENT_POSITION_KEY", TipApplication.getTipApplication().cityService.getCities().indexOf(city));
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, ivCardImage,
                getString(R.string.transition_city_image));
        startActivity(intent, options.toBundle());
    }

    @Override
    public void openCityDeleteCard(FCity fCity) {
        prepareDeleteCityCard(fCity);
    }

    /**
     * Opens HomeRemoveCityActivity with the city's image where its thumbnail is on this screen.
     */
    public void prepareDeleteCityCard(FCity city) {
        CityFragment.CardHolderChild child = getCardHolderChild();
        ImageView thumbnail = child != null ? child.getCityImageView(city) : null;
        bitmap = getBlurredScreen();
        Intent intent = new Intent(this, HomeRemoveCityActivity.class);
        intent.putExtra("KEY_INTENT_CITY", city);
        intent.putExtra("KEY_INTENT_POSITION_KEY", TipApplication.getTipApplication().cityService.getCities().indexOf(city));
        if (thumbnail == null) {
            startActivity(intent);
            return;
        }
        // Window coordinates less the status bar, as AnimationHelper places the card.
        int[] location = new int[2];
        thumbnail.getLocationInWindow(location);
        intent.putExtra("left", location[0]);
        intent.putExtra("top", location[1] - getStatusBarHeight());
        intent.putExtra("width", thumbnail.getWidth());
        intent.putExtra("height", thumbnail.getHeight());
        String transitionName = getString(R.string.transition_city_image);
        ViewCompat.setTransitionName(thumbnail, transitionName);
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, thumbnail, transitionName).toBundle());
    }

    /**
     * Picture of the screen as it is now, blurred where RenderScript runs (else left sharp); null
     * before the first layout.
     */
    private Bitmap getBlurredScreen() {
        View root = findViewById(R.id.vg_home_root);
        if (root.getWidth() == 0 || root.getHeight() == 0)
            return null;
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try {
            RenderScript rs = RenderScript.create(this);
            new RSBlurProcessor(rs).blur(screen, 20, 1);
            rs.destroy();
        } catch (RuntimeException | LinkageError e) {
            // no RenderScript on this device (or its library fails to load): the sharp picture stays
        }
        return screen;
    }

    // ---------------------------------------------------------------- guide and update

    @Subscribe
    public void onEvent(ShowGuideEvent showGuideEvent) {
        // After the first city load the tour runs once per install; from Settings every time.
        if (showGuideEvent.isFirst()) {
            if (!sharedPrefsCache.getShowOnboarding())
                return;
            sharedPrefsCache.setShowOnboarding(false);
        }
        // Left set after the last step, so CityActivity goes on with its part of the tour.
        TipApplication.getTipApplication().isGuideRun = true;
        // Settings closes right after posting, and the grid lays its cards out first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    runGuide();
            }
        }, 1000);
    }

    private void runGuide() {
        if (cardCity != null)
            closeCityCard(cardCity, false);
        if (citiesSearchFragment != null)
            closeSearch();
        guideTargets.clear();
        guideTexts.clear();
        addGuideStep(etSearch, R.string.guide_home_search);
        addGuideStep(ivSettings, R.string.guide_home_settings);
        addGuideStep(findGuideCityView(false), R.string.guide_home_download);
        addGuideStep(findGuideCityView(true), R.string.guide_home_open);
        showGuideStep(0);
    }

    /**
     * getFirstView and getFirstDownloadedView need the card's holder on screen; a card that is not
     * there skips its step.
     */
    private View findGuideCityView(boolean downloaded) {
        try {
            return downloaded ? citiesFragment.getFirstDownloadedView() : citiesFragment.getFirstView();
        } catch (NullPointerException e) {
            return null;
        }
    }

    private void addGuideStep(View target, int text) {
        if (target != null) {
            guideTargets.add(target);
            guideTexts.add(text);
        }
    }

    private void showGuideStep(final int step) {
        if (step >= guideTargets.size() || isFinishing())
            return;
        mGuideView = new GuideView.Builder(this)
                .setContentText(getString(guideTexts.get(step)))
                .setGravity(Gravity.center)
                .setDismissType(DismissType.anywhere)
                .setTargetView(guideTargets.get(step))
                .setContentTypeFace(FontUtils.sTypefaceBold)
                .setTitleTypeFace(FontUtils.sTypefaceBold)
                .setGuideListener(new GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        showGuideStep(step + 1);
                    }
                })
                .build();
        mGuideView.show();
    }

    /**
     * A forced update leaves only the market button. "No" on a plain one is not asked again until
     * the server names a newer version (SharedPrefsCache.saveAppUpdate).
     */
    @Subscribe
    public void onEvent(AppUpdeteEvent appUpdeteEvent) {
        if (!appUpdeteEvent.isAvailable() || isFinishing() || (updateDialog != null && updateDialog.isShowing()))
            return;
        final boolean force = appUpdeteEvent.isForce();
        if (force) {
            updateDialog = DialogHelper.forceUpdateDialog(this);
        } else {
            if (sharedPrefsCache.getNoAppUpdate())
                return;
            updateDialog = DialogHelper.updateDialog(this);
            updateDialog.findViewById(R.id.bt_decline).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharedPrefsCache.noAskAppUpdate();
                    updateDialog.dismiss();
                }
            });
        }
        updateDialog.findViewById(R.id.bt_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!force)
                    updateDialog.dismiss();
                navigator.openMarketPage();
            }
        });
        updateDialog.show();
    }
}
