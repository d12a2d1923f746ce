package com.prilario.guides.app.activity.detail;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.prilario.guides.app.utils.LanguageHelper;

/**
 * The linear twin of CustomGridLayoutManager: RTL is taken from LanguageHelper.isRTL(), so
 * horizontal rows mirror according to the app's language setting.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean isLayoutRTL() {
        return LanguageHelper.isRTL();
    }
}
