package com.prilario.guides.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.UUID;

public class Utils {

    /**
     * The toolbar's back (home-as-up) arrow; it mirrors itself in right-to-left layouts. Every
     * caller passes 0 for the second argument, which is not used.
     */
    public static Drawable getHomeAsUpIndicator(Activity activity, float unused) {
        return AppCompatResources.getDrawable(activity, androidx.appcompat.R.drawable.abc_ic_ab_back_material);
    }

    /**
     * Draws the drawable into a bitmap of width by height dp, inset by padding dp on every side.
     */
    public static Drawable getResizedDrawable(Context context, int resId, int width, int height, int padding) {
        Drawable drawable = AppCompatResources.getDrawable(context, resId);
        int w = (int) convertDpToPixel(width, context);
        int h = (int) convertDpToPixel(height, context);
        int p = (int) convertDpToPixel(padding, context);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(p, p, w - p, h - p);
        drawable.draw(new Canvas(bitmap));
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    public static void openWebsite(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("openWebsite::", e.getMessage());
        }
    }

    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getColor(Context context, int colorRes) {
        return ColorUtils.getColor(context, colorRes);
    }

    public static void logBundle(String tag, Bundle bundle) {
        for (String key : bundle.keySet()) {
            Log.d(tag, key + " = " + bundle.get(key));
        }
    }

    /**
     * Opens driving directions from one point to another in a maps app or the browser.
     */
    public static void getDirection(Context context, String fromLat, String fromLng, String toLat, String toLng) {
        Uri uri = Uri.parse("https://maps.google.com/maps?saddr=" + fromLat + "," + fromLng
                + "&daddr=" + toLat + "," + toLng);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("getDirection::", e.getMessage());
        }
    }

    /**
     * A device id built from build properties only (no permission needed); it is the same on
     * every run on one device.
     */
    public static String getUniquePsuedoID() {
        String devIdShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
        return new UUID(devIdShort.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }
}
