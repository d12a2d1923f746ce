/*
 * Callback interface with a single method that receives the clicked View.
 */
package com.prilario.guides.app.interfaces;

import android.view.View;

public interface MapClick {
    void MapClicked(View view);
}
