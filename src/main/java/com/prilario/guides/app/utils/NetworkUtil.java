/*
 * Network helpers exposed through one shared instance. isConnected reports whether the
 * connectivity service has any active network. networkDialog builds the no-network dialog and
 * styles its texts and buttons, then returns it without showing it.
 */
package com.prilario.guides.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.prilario.guides.app.R;

public final class NetworkUtil {

    /**
     * Eager singleton; the private constructor blocks other instances.
     */
    public static final NetworkUtil INSTANCE = new NetworkUtil();

    private NetworkUtil() {
    }

    public final boolean isConnected(Context context) {
        Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (systemService != null) {
            ConnectivityManager cm = (ConnectivityManager) systemService;
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // True whenever an active network exists at all; its connected state is not checked.
            return activeNetwork != null;
        } else {
            return false;
        }
    }

    public final Dialog networkDialog(Context context) {
        // Uses the app's dialog style and hides the title bar, so the layout supplies its own
        // title view.
        Dialog dialog = new Dialog(context, R.style.tt_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Resize mode makes the window shrink for the soft keyboard instead of being covered by
        // it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setContentView(R.layout.dialog_network);
        TextView tvTitle = dialog.findViewById(R.id.dialogTitle);
        TextView tvMessage = dialog.findViewById(R.id.dialogMessage);
        Button btOk = dialog.findViewById(R.id.btRetry);
        Button btCancel = dialog.findViewById(R.id.btClose);
        // Each looked-up view gets the app font from FontUtils; this relies on the layout
        // containing all four ids.
        FontUtils.setFont(tvTitle);
        FontUtils.setFont(tvMessage);
        FontUtils.setFont(btOk);
        FontUtils.setFont(btCancel);
        // No click listeners are set here, and the dialog is returned unshown.
        return dialog;
    }

}
