/*
 * Builds one page of an intro slide show from its fragment arguments. The four-argument factory
 * stores an image, a title and a body resource id in the arguments Bundle, and onCreateView reads
 * them back to fill the inflated layout. When the arguments carry no title key, the view comes
 * back with only its fonts set. The Bundle survives fragment re-creation, so the page can be
 * rebuilt from it without the factory.
 */
package com.prilario.guides.app.activity.introslide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prilario.guides.app.R;
import com.prilario.guides.app.utils.FontUtils;

public class SlidePageFragment extends Fragment {
    /**
     * Keys under which the factories store their arguments and onCreateView reads them back. The
     * same PIC_URL key holds a String from the one-argument factory but an int resource id from
     * the four-argument one.
     */
    private static final String PIC_URL = "tintinurl";
    private static final String TITLE = "titletext";
    private static final String BODY = "bodytext";
    private static final String POSITION = "posint";

    /**
     * Puts no TITLE key in the Bundle, so a page built here takes the no-title path in
     * onCreateView.
     */
    public static SlidePageFragment newInstance(String imageResourcesUrl) {
        Bundle args = new Bundle();
        args.putString(PIC_URL, imageResourcesUrl);
        SlidePageFragment fragment = new SlidePageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The Integer parameters are unboxed by putInt, so passing null for any of them throws
     * NullPointerException.
     */
    public static SlidePageFragment newInstance(
            Integer imageResources, Integer titleResources, Integer bodyResources, int position) {
        Bundle args = new Bundle();
        args.putInt(PIC_URL, imageResources);
        args.putInt(TITLE, titleResources);
        args.putInt(BODY, bodyResources);
        args.putInt(POSITION, position);
        SlidePageFragment fragment = new SlidePageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rooView = inflater.inflate(R.layout.fragment_slide_page, container, false);

        ImageView ivPic = rooView.findViewById(R.id.imvPic);
        ImageView ivLogo = rooView.findViewById(R.id.imvLogo);
        TextView tvTitle = rooView.findViewById(R.id.tvTitle);
        FontUtils.setFont(tvTitle, 2);
        TextView tvDescription = rooView.findViewById(R.id.tvDescription);
        FontUtils.setFont(tvDescription);

        // Arguments are null if the fragment was created without a factory, and hold no title if
        // it came from the one-argument factory. In both cases the layout's own defaults are shown.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(TITLE)) {
            // getString resolves a string resource id, and getInt returns 0 for a missing key. The
            // four-argument factory always stores BODY alongside TITLE, so both lookups get the
            // ids it was given.
            String title = getString(bundle.getInt(TITLE));
            tvTitle.setText(title);
            String description = getString(bundle.getInt(BODY));
            tvDescription.setText(description);
            int pic = bundle.getInt(PIC_URL);
            // FIT_XY stretches the image to the view's bounds on both axes, ignoring its aspect
            // ratio.
            ivPic.setScaleType(ImageView.ScaleType.FIT_XY);
            ivPic.setImageResource(pic);
        }

        return rooView;
    }


}
