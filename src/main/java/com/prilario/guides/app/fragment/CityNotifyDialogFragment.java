/*
 * Shows a dialog about one city, chosen from three starting contents: a "wait for it" message if
 * the city is already stored as notified, a yes/no question about notifications when notifyMode is
 * 1, or a vote prompt otherwise. The city and mode come in through the fragment arguments set by
 * newInstance and are read in onCreate. onCreateView finds the views and then calls one bind
 * method, which sets the icon, texts, button visibility and click listeners. Confirming the
 * notification question saves the city id to SharedPrefsCache and rebinds the same views to a done
 * state instead of closing. Voting opens a web view activity when online, or an error dialog
 * offering system settings when not.
 */
package com.prilario.guides.app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.home.CityVoteWebViewActivity;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.utils.DialogHelper;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.NetworkUtil;
import com.prilario.guides.app.utils.SharedPrefsCache;

public class CityNotifyDialogFragment extends DialogFragment {


    /**
     * Read from the arguments in onCreate and only consulted when the city is not already stored
     * as notified.
     */
    int notifyMode;// 1 asks about notifications, anything else asks for a vote

    TextView titleView, descriptionView, cancelButton;
    Button okButton;
    ImageView iconView;

    FCity city;
    /**
     * Source of the per-city notify flag; when it is null, isCityNotified returns false and the
     * dialog falls back to notifyMode.
     */
    SharedPrefsCache prefsCache;


    /**
     * Puts the city and mode into the arguments Bundle rather than fields, so the framework can
     * restore them when it recreates the fragment through the empty constructor.
     */
    public static CityNotifyDialogFragment newInstance(FCity city, int notifyMode) {
        CityNotifyDialogFragment fragment = new CityNotifyDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra:city", city);
        args.putInt("show_next_city_vote_confirm", notifyMode);

        fragment.setArguments(args);
        return fragment;
    }


    public CityNotifyDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefsCache = TipApplication.getTipApplication().getSharedPrefsCache();
        // Requires arguments created by newInstance; the key strings here must match the ones
        // written there.
        city = (FCity) getArguments().getSerializable("extra:city");
        notifyMode = getArguments().getInt("show_next_city_vote_confirm");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_city_notify, container, false);

        titleView = view.findViewById(R.id.tv_title);
        FontUtils.setFont(titleView, 2);

        descriptionView = view.findViewById(R.id.tv_description);
        FontUtils.setFont(descriptionView);


        iconView = view.findViewById(R.id.city_notification_title_icon);

        cancelButton = view.findViewById(R.id.notify_cancel_action);
        FontUtils.setFont(cancelButton);
        cancelButton.setOnClickListener(new DismissClickListener(this));
        okButton = view.findViewById(R.id.notify_ok_action);
        FontUtils.setFont(okButton, 2);

        // getDialog() returns null when the fragment is not shown as a dialog, and the resulting
        // NullPointerException is swallowed so the layout still inflates.
        try {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (NullPointerException e) {

        }

        // Must run after every findViewById above, because each bind method writes to all of these
        // views.
        updateContent();


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    public void updateContent() {
        bindState();

    }

    private void bindState() {

        // A stored notify flag takes priority over notifyMode, so a city saved earlier always
        // opens in the wait state whatever mode was passed.
        if (isCityNotified()) {
            bindWaitState();
        } else {
            if (notifyMode == 1) {
                bindNotifiedState();
            } else {
                bindVoteState();
            }
        }

    }


    private void bindVoteState(){
        iconView.setImageResource(R.drawable.icon_modal_question);
        cancelButton.setText(getString(R.string.cancel_vote).toUpperCase());
        cancelButton.setVisibility(View.VISIBLE);

        okButton.setText(getString(R.string.vote_for_this_city).toUpperCase());

        titleView.setText(R.string.title_city_notify_me);
        descriptionView.setText(String.format(getString(R.string.text_city_notify_me), city.getName()));

        okButton.setOnClickListener(new CityVoteClickListener(this));
    }

    /**
     * Static nested class that reaches the dialog only through the fragment passed in, reading its
     * city for the intent extras.
     */
    public static class CityVoteClickListener implements View.OnClickListener {

        final CityNotifyDialogFragment fragment;

        public CityVoteClickListener(CityNotifyDialogFragment fragment) {
            this.fragment = fragment;

        }

        @Override
        public void onClick(View view) {


            // Decides between opening the vote page and showing the connection error dialog.
            boolean isConnected = NetworkUtil.INSTANCE.isConnected(fragment.getContext());

            if (isConnected) {

                Intent intent = new Intent(TipApplication.getTipApplication().getApplicationContext(),
                        CityVoteWebViewActivity.class);
                intent.putExtra("city_name", fragment.city.getName());
                intent.putExtra("extra:city", fragment.city);
                // Started from the fragment with request code 0, then the dialog is dismissed so
                // only the vote activity remains.
                fragment.startActivityForResult(intent, 0);
                fragment.dismiss();
            } else {

                FragmentActivity activity = fragment.getActivity();
                // The error dialog is built only while the host activity exists and is not
                // finishing.
                if (activity != null && !activity.isFinishing()) {

                    final Dialog d = DialogHelper.createVoteForCityConnectionErrorDialog(activity);

                    d.findViewById(R.id.bt_accept).setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            d.dismiss();
                            // Opens the general system settings screen so the user can turn on a
                            // connection, then closes both dialogs.
                            fragment.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                            fragment.dismiss();
                        }
                    });


                    d.findViewById(R.id.bt_decline).setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            d.dismiss();
                            fragment.dismiss();
                        }
                    });


                    // The finishing state is checked again right before show, after the listeners
                    // are wired.
                    if (!activity.isFinishing()) {
                        d.show();
                    }


                }


            }

        }
    }


    /**
     * Yes/no question about notifications; the yes button leads to bindDoneState through
     * NotifyConfirmClickListener.
     */
    public void bindNotifiedState(){
        iconView.setImageResource(R.drawable.icon_modal_check);
        cancelButton.setText(getString(R.string.dialog_no).toUpperCase());

        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new DismissClickListener(this));

        okButton.setText(getString(R.string.dialog_yes).toUpperCase());
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(new NotifyConfirmClickListener(this));


        // The last listener set wins, so the cancel button ends up with CancelClickListener, which
        // also just dismisses.
        cancelButton.setOnClickListener(new CancelClickListener(this));

        titleView.setText(R.string.title_city_notified);
        descriptionView.setText(String.format(getString(R.string.text_city_ask_notification), city.getName()));



    }

    /**
     * Used when the city is already stored as notified: a single done button and the cancel button
     * hidden.
     */
    public void bindWaitState(){

        iconView.setImageResource(R.drawable.icon_modal_check);
        okButton.setText(getString(R.string.label_done).toUpperCase());
        okButton.setOnClickListener(new WaitDoneClickListener(this));
        cancelButton.setVisibility(View.GONE);

        titleView.setText(R.string.title_wait_for_it);
        descriptionView.setText(String.format(getString(R.string.text_city_notified), city.getName()));


    }


    /**
     * Not chosen by bindState; reached only after the user confirms, and it rewrites the already
     * shown views in place.
     */
    public void bindDoneState() {
        iconView.setImageResource(R.drawable.icon_modal_check);
        okButton.setText(getString(R.string.label_done).toUpperCase());
        okButton.setOnClickListener(new DoneClickListener(this));
        okButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);

        titleView.setText(R.string.title_city_notified);
        descriptionView.setText(String.format(getString(R.string.text_city_notified), city.getName()));


    }



    /**
     * False when the cache or city is missing, so bindState then picks its content from
     * notifyMode.
     */
    private boolean isCityNotified() {
        return prefsCache != null && city != null && prefsCache.isNotifyCity(city.get_id() );
    }


    class DismissClickListener implements View.OnClickListener {

        final CityNotifyDialogFragment fragment;

        public DismissClickListener(CityNotifyDialogFragment fragment) {

            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            fragment.dismiss();
        }
    }


    class UnusedDismissClickListener implements View.OnClickListener {

        final CityNotifyDialogFragment fragment;

        public UnusedDismissClickListener(CityNotifyDialogFragment fragment) {

            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            fragment.dismiss();
        }
    }


    class NotifyConfirmClickListener implements View.OnClickListener {

        final CityNotifyDialogFragment fragment;

        public NotifyConfirmClickListener(CityNotifyDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {

            // Stores the city id first so a later opening of the dialog for the same city goes to
            // bindWaitState, then switches this dialog to the done content.
            fragment.prefsCache.saveNotifyCity(fragment.city.get_id());
            fragment.bindDoneState();
        }
    }

    class CancelClickListener implements View.OnClickListener {

        final CityNotifyDialogFragment fragment;

        public CancelClickListener(CityNotifyDialogFragment fragment) {
            this.fragment = fragment;
        }


        @Override
        public void onClick(View view) {
            fragment.dismiss();
        }
    }

    class WaitDoneClickListener implements View.OnClickListener {

        final CityNotifyDialogFragment fragment;

        public WaitDoneClickListener(CityNotifyDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            fragment.dismiss();
        }
    }

    class DoneClickListener implements View.OnClickListener {

        final CityNotifyDialogFragment fragment;

        public DoneClickListener(CityNotifyDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            fragment.dismiss();
        }
    }


}
