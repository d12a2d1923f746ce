/*
 * Builds the app's dialogs from string resources but never shows them. Most are plain Dialogs that
 * use R.layout.dialog_layout, made by createBaseDialog or createLayoutDialog. Each builder then
 * sets the title, body and accept/decline labels through findViewById, and the single-button
 * variants hide bt_decline. The five connection-error builders share createConnectionErrorDialog
 * and differ only in the message. Only createMapUpgradeDialog and createRateAppDialog attach a
 * click listener; for the rest, button actions and show() are left to the caller.
 */
package com.prilario.guides.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;

public class DialogHelper {

	/**
	 * Gives FragmentActivity-based builders the shared dialog_layout with no title bar; callers
	 * fill in the texts afterwards.
	 */
	private static Dialog createBaseDialog(FragmentActivity activity){
		Dialog dialog;
		// Falls back to the application context only when there is no activity: such a dialog has
		// no window token and cannot be shown. A finishing activity still holds its window.
		if(activity == null){
			dialog = new Dialog(TipApplication.getTipApplication());
		} else{
			dialog = new Dialog(activity);
		}
		// requestWindowFeature has to come before setContentView, because the framework rejects
		// feature requests once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_layout);
		return dialog;
	}
	/**
	 * Does the same setup as createBaseDialog but accepts any Context and has no fallback, so the
	 * dialog always uses the context it is given.
	 */
	public static Dialog createLayoutDialog(Context context){
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_layout);
		return dialog;
	}
	
	/**
	 * Shared by the five connection-error builders: accept is labelled as settings and decline as
	 * later, and only the body text varies.
	 */
	private static Dialog createConnectionErrorDialog(Context context, String message) {
		final Dialog dialog = createLayoutDialog(context);
		// Of the dialog_layout builders, only this one and updateDialog pass the root R.id.dialog
		// view to FontUtils.setFont, and here it runs before any text is set.
		FontUtils.setFont(dialog.findViewById(R.id.dialog));
		((TextView) dialog.findViewById(R.id.tv_title)).setText(R.string.dialog_title_conn_err);
		((TextView) dialog.findViewById(R.id.tv_text)).setText(message);
		((TextView) dialog.findViewById(R.id.bt_accept)).setText(R.string.dialog_settings);
		((TextView) dialog.findViewById(R.id.bt_decline)).setText(R.string.dialog_later);
		return dialog;
	}

	public static Dialog createLoginConnectionErrorDialog(FragmentActivity activity){
		String message = activity.getResources().getString(R.string.dialog_text_conn_err_login);
		return createConnectionErrorDialog(activity, message);
	}

	public static Dialog createOnboardingLoginConnectionErrorDialog(FragmentActivity activity){
		String message = activity.getResources().getString(R.string.dialog_text_conn_err_login_onboarding);
		return createConnectionErrorDialog(activity, message);
	}

	public static Dialog createDownloadConnectionErrorDialog(FragmentActivity activity){
		String message = activity.getResources().getString(R.string.dialog_text_conn_err_download);
		return createConnectionErrorDialog(activity, message);
	}

	public static Dialog createVoteForCityConnectionErrorDialog(FragmentActivity activity){
		String message = activity.getResources().getString(R.string.dialog_text_conn_err_vote_for_city);
		return createConnectionErrorDialog(activity, message);
	}

	/**
	 * Takes a plain Context rather than a FragmentActivity and reads the message from that
	 * context's resources.
	 */
	public static Dialog createRestoreNetworkConnectionDialog(Context context) {
		String message = context.getResources().getString(R.string.dialog_text_restore_network_connection_to_view_activity);
		return createConnectionErrorDialog(context, message);
	}

	public static Dialog createLocationPermissionDialog(FragmentActivity activity) {
		final Dialog dialog = createBaseDialog(activity);
		((TextView) dialog.findViewById(R.id.tv_title)).setText(R.string.dialog_title_location_permission);
		((TextView) dialog.findViewById(R.id.tv_text)).setText(R.string.dialog_text_location_permission);
		((TextView) dialog.findViewById(R.id.bt_accept)).setText(R.string.dialog_manage_permissions);
		// Setting bt_decline to GONE leaves the manage-permissions accept button as the only
		// choice.
		dialog.findViewById(R.id.bt_decline).setVisibility(View.GONE);
		return dialog;
	}

	/**
	 * Keeps both buttons: accept is labelled as settings and decline as OK.
	 */
	public static Dialog createLocationPermissionNeverDialog(FragmentActivity activity) {
		final Dialog dialog = createBaseDialog(activity);
		((TextView) dialog.findViewById(R.id.tv_title)).setText(R.string.dialog_title_location_permission_never);
		((TextView) dialog.findViewById(R.id.tv_text)).setText(R.string.dialog_text_location_permission_never);
		((TextView) dialog.findViewById(R.id.bt_accept)).setText(R.string.dialog_settings);
		((TextView) dialog.findViewById(R.id.bt_decline)).setText(R.string.dialog_ok);
		return dialog;
	}

	/**
	 * Built through createLayoutDialog, so a plain Context is enough; bt_decline is hidden,
	 * leaving one OK button.
	 */
	public static Dialog createDatabaseCorruptDialog(Context context) {
		final Dialog dialog = createLayoutDialog(context);
		((TextView) dialog.findViewById(R.id.tv_title)).setText(R.string.dialog_db_corrupt_title);
		((TextView) dialog.findViewById(R.id.tv_text)).setText(R.string.dialog_db_corrupt_text);
		((TextView) dialog.findViewById(R.id.bt_accept)).setText(R.string.dialog_ok);
		dialog.findViewById(R.id.bt_decline).setVisibility(View.GONE);
		return dialog;
	}

	/**
	 * Has the same single-OK shape as createDatabaseCorruptDialog, with a generic error title.
	 */
	public static Dialog createPoiTypesErrorDialog(Context context) {
		final Dialog dialog = createLayoutDialog(context);
		((TextView) dialog.findViewById(R.id.tv_title)).setText(R.string.dialog_error);
		((TextView) dialog.findViewById(R.id.tv_text)).setText(R.string.dialog_error_loading_poi_types);
		((TextView) dialog.findViewById(R.id.bt_accept)).setText(R.string.dialog_ok);
		dialog.findViewById(R.id.bt_decline).setVisibility(View.GONE);
		return dialog;
	}
	
	public static Dialog createRateAppDialog(Activity context) {
		// Unlike the other builders, this uses an AlertDialog built around its own rate_app_dialog
		// layout instead of dialog_layout.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Inflates with a null parent, so the root's layout params from XML are not applied until
		// the builder places the view.
		View view = context.getLayoutInflater().inflate(R.layout.rate_app_dialog, null);
		// Declared before it is assigned so that the anonymous listener below can capture the
		// single value that create() gives it.
		final Dialog dialog;
		Button dismissButton = view.findViewById(R.id.dismiss_action);
		TextView descriptionTV = view.findViewById(R.id.tv_description);
		descriptionTV.setText(context.getResources().getString(R.string.feedback_provided));
		builder.setView(view);
		builder.setTitle(null);
		dialog = builder.create();
		// A tap outside the dialog cancels it, and the dismiss button closes it as well.
		dialog.setCanceledOnTouchOutside(true);
		dismissButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	public static Dialog createMapUpgradeDialog(FragmentActivity activity) {
		final Dialog dialog = createBaseDialog(activity);
		((TextView) dialog.findViewById(R.id.tv_title)).setText(R.string.dialog_map_upgrade_title);
		((TextView) dialog.findViewById(R.id.tv_text)).setText(R.string.dialog_map_upgrade_text);
		((TextView) dialog.findViewById(R.id.bt_accept)).setText(R.string.dialog_ok);
		dialog.findViewById(R.id.bt_decline).setVisibility(View.GONE);
		// A tap outside cancels the dialog and the accept button dismisses it, so the dialog can
		// close with no listener from the caller.
		dialog.setCanceledOnTouchOutside(true);
		dialog.findViewById(R.id.bt_accept).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	public static Dialog updateDialog(FragmentActivity activity){
		final Dialog dialog = createBaseDialog(activity);
		// FontUtils.setFont is applied to the root view and then again to each text view just
		// after its string is set.
		FontUtils.setFont(dialog.findViewById(R.id.dialog));
		((TextView) dialog.findViewById(R.id.tv_title)).setText(R.string.dialog_title_update);
		FontUtils.setFont(dialog.findViewById(R.id.tv_title));
		((TextView) dialog.findViewById(R.id.tv_text)).setText(R.string.dialog_text_update);
		FontUtils.setFont(dialog.findViewById(R.id.tv_text));
		((TextView) dialog.findViewById(R.id.bt_accept)).setText(R.string.dialog_ok);
		FontUtils.setFont(dialog.findViewById(R.id.bt_accept));
		((TextView) dialog.findViewById(R.id.bt_decline)).setText(R.string.dialog_no);
		FontUtils.setFont(dialog.findViewById(R.id.bt_decline));
		return dialog;
	}
	
	public static Dialog forceUpdateDialog(FragmentActivity activity) {
		final Dialog dialog = createBaseDialog(activity);
		((TextView) dialog.findViewById(R.id.tv_title)).setText(R.string.dialog_title_force_update);
		FontUtils.setFont(dialog.findViewById(R.id.tv_title));
		((TextView) dialog.findViewById(R.id.tv_text)).setText(R.string.dialog_text_force_update);
		FontUtils.setFont(dialog.findViewById(R.id.tv_text));
		((TextView) dialog.findViewById(R.id.bt_accept)).setText(R.string.dialog_ok);
		FontUtils.setFont(dialog.findViewById(R.id.bt_accept));
		dialog.findViewById(R.id.bt_decline).setVisibility(View.GONE);
		// Neither Back nor an outside touch can cancel it. With decline gone and no listener on
		// accept, closing is left to code the caller attaches.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
