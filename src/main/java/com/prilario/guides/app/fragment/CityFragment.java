/*
 * Shows a card for one city passed in as a serialized argument, with its name, its province name
 * and a download button. The download button checks connectivity first. Offline, it opens a dialog
 * that either goes to the system settings or closes the card unconfirmed. Online, it saves the
 * city id in shared preferences if it is not already saved, closes the card confirmed and posts a
 * SavedNavCityEvent on the application bus. The file also declares the two interfaces through
 * which a host activity and a list fragment cooperate around this card.
 */
package com.prilario.guides.app.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.event.SavedNavCityEvent;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.utils.Bus;
import com.prilario.guides.app.utils.DebouncingOnClickListener;
import com.prilario.guides.app.utils.DialogHelper;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.NetworkUtil;
import com.prilario.guides.app.utils.SharedPrefsCache;

import java.util.ArrayList;
import java.util.Collection;

public class CityFragment extends BaseFragment {

    /**
     * Bundle key written by newCityFragment and read by readArguments.
     */
    private static final String ARG_CITY = "extra:city";
    public View btDownloadCity;
    TextView tvCityName, tvCountryName, tvDownloadCity, tvFadeoutName;
    ViewGroup vgTopTexts, vgBottomTexts;
    SharedPrefsCache prefs;
    Bus bus;

    private FCity fCity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched in onCreate so that saveCityAndCloseCard can check and record saved city ids.
        prefs = TipApplication.getTipApplication().getSharedPrefsCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_city, container, false);

        vgTopTexts = view.findViewById(R.id.vg_top_texts);
        vgBottomTexts = view.findViewById(R.id.vg_bottom_texts);
        tvFadeoutName = view.findViewById(R.id.tv_fadeout_name);
        tvCityName = view.findViewById(R.id.tv_city_name);
        tvCountryName = view.findViewById(R.id.tv_country_name);
        tvDownloadCity = view.findViewById(R.id.tv_download_city);

        btDownloadCity = view.findViewById(R.id.bt_download_city);
        btDownloadCity.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                clickDownloadCity();
            }
        });

        FontUtils.setFont(vgTopTexts, 2);
        FontUtils.setFont(tvCountryName, 0);
        FontUtils.setFont(tvFadeoutName, 2);
        FontUtils.setFont(tvDownloadCity, 2);
        return view;
    }

    /**
     * The only shown way to set arguments; readArguments calls getArguments without a null check,
     * so creating the fragment any other way fails there.
     */
    public static CityFragment newCityFragment(FCity cityData) {
        CityFragment fragment = new CityFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CITY, cityData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments(savedInstanceState);
        // Animates only on first creation; after recreation it skips the fade-in and just hides
        // the fade-out name.
        showView(savedInstanceState == null);
    }

    private void readArguments(Bundle savedInstanceState) {
        if (getArguments().containsKey(ARG_CITY)) {
            setfCity((FCity) getArguments().getSerializable(ARG_CITY));
        }
    }

    public void setfCity(FCity fCity) {
        this.fCity = fCity;
    }

    public void showView(boolean animate) {
        // The bus is fetched here, so confirmDownload depends on showView having run first.
        bus = TipApplication.getTipApplication().getBus();
        setCityDataToView();
        if (animate) {
            animateView(true);
        } else {
            invisibleFadeoutName();
        }
    }

    public void setCityDataToView() {
        setTexts();
    }

    private void setTexts() {

        if (fCity != null) {
            tvFadeoutName.setText(fCity.getName());
            tvCityName.setText(fCity.getName());
            tvCountryName.setText(fCity.getProvince_name());
        }
    }

    /**
     * With true, the top and bottom text groups fade in together over 200 ms after a 100 ms delay.
     * With false, the fade-out name is made visible, the groups fade out over 50 ms, and the name
     * fades in over the animator's default duration, all played together.
     */
    public void animateView(boolean animate) {

        Collection<Animator> animators = new ArrayList<>();
        AnimatorSet animatorSet = new AnimatorSet();

        if (animate) {
            ObjectAnimator topTextsAnim = ObjectAnimator.ofFloat(vgTopTexts, "alpha", 0f, 1f);
            ObjectAnimator bottomTextsAnim = ObjectAnimator.ofFloat(vgBottomTexts, "alpha", 0f, 1f);

            topTextsAnim.setStartDelay(100);
            topTextsAnim.setDuration(200);
            bottomTextsAnim.setStartDelay(100);
            bottomTextsAnim.setDuration(200);

            animators.add(topTextsAnim);
            animators.add(bottomTextsAnim);
        } else {
            tvFadeoutName.setVisibility(View.VISIBLE);

            ObjectAnimator topTextsAnim = ObjectAnimator.ofFloat(vgTopTexts, "alpha", 1f, 0f);
            ObjectAnimator bottomTextsAnim = ObjectAnimator.ofFloat(vgBottomTexts, "alpha", 1f, 0f);
            ObjectAnimator fadeoutTextAnim = ObjectAnimator.ofFloat(tvFadeoutName, "alpha", 0f, 1f);

            topTextsAnim.setDuration(50);
            bottomTextsAnim.setDuration(50);

            animators.add(topTextsAnim);
            animators.add(bottomTextsAnim);
            animators.add(fadeoutTextAnim);
        }

        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    public void invisibleFadeoutName() {
        tvFadeoutName.setVisibility(View.GONE);
    }

    /**
     * Throws ClassCastException unless the host activity implements CardHolderParent.
     */
    public void closeCard(boolean confirmed) {
        ((CardHolderParent) getActivity()).closeCityCard(fCity, confirmed);
    }

    void clickDownloadCity() {
        if (!NetworkUtil.INSTANCE.isConnected(getContext())) {
            FragmentActivity activity = getActivity();
            // The activity is checked here and again before show, because the dialog needs a live
            // activity window.
            if (activity == null || activity.isFinishing()) return;
            Dialog dialog = DialogHelper.createDownloadConnectionErrorDialog(activity);
            dialog.findViewById(R.id.bt_accept)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Dismisses the dialog before leaving for the system settings, so it
                            // is not still showing on return.
                            startActivity(new Intent(Settings.ACTION_SETTINGS));
                        }
                    });
            dialog.findViewById(R.id.bt_decline)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            onDeclineDownload();
                        }
                    });
            if (!activity.isFinishing()) {
                dialog.show();
            }
        } else {
            confirmDownload();
        }
    }

    public void onDeclineDownload() {
        closeCard(false);
    }

    /**
     * Does nothing without a city. Otherwise it posts the event whether or not the city was newly
     * saved, since the save result is not used.
     */
    public void confirmDownload() {

        if (null != fCity) {
            saveCityAndCloseCard();
            bus.post(new SavedNavCityEvent(fCity));
        }
    }

    /**
     * Returns true only when the id is newly saved; the card is closed as confirmed in both
     * branches.
     */
    private boolean saveCityAndCloseCard() {
        if(prefs.isCitySaved(fCity.get_id())) {
            closeCard(true);
            return false;
        } else {
            prefs.saveCity(fCity.get_id());
            closeCard(true);
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Implemented by the host activity. CitiesSearchFragment calls showCityCard, and this fragment
     * calls closeCityCard.
     */
    public interface CardHolderParent {

        void openCityCard(FCity c, ImageView cityImageView);

        void closeCityCard(FCity c, boolean confirmed);

        void showCityCard(FCity c);

        void onCardDismissed();
    }

    /**
     * Implemented by CitiesSearchFragment, the list that requests city cards.
     */
    public interface CardHolderChild {

        void onCityCardAttached(FCity c, View cardView);

        ImageView getCityImageView(FCity c);

        void onCityCardDetached(FCity c);
    }
}
