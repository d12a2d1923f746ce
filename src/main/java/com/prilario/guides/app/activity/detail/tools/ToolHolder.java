/*
 * Binds one tool row. Given an integer tool code from ToolAdapter, it sets the row's icon, title
 * and subtitle, and attaches a click listener that reports that code to the adapter's ToolClick.
 * Codes 1 to 5 each pick their own drawable and string pair. Views are looked up by id on every
 * bind through findItemView.
 */
package com.prilario.guides.app.activity.detail.tools;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.utils.FontUtils;

import java.util.HashMap;

public final class ToolHolder extends RecyclerView.ViewHolder {
    public HashMap viewCache;
    /**
     * The row root, used by findItemView and for the context read in initView.
     */
    public final View view;

    /**
     * Looks the id up in the row's view tree on each call; returns null if the row has no such
     * view, which the callers below check.
     */
    public View findItemView(int id) {
        return this.view.findViewById(id);
    }

    /**
     * Holds the callback and the code from the bind that created it, so a recycled row reports the
     * code of its latest bind.
     */
    final class ToolHolderClickListener implements View.OnClickListener {
        public final ToolAdapter.ToolClick toolClick;
        public final int tool;

        public ToolHolderClickListener(ToolAdapter.ToolClick toolClick, int tool) {
            this.toolClick = toolClick;
            this.tool = tool;
        }

        @Override
        public final void onClick(View v) {
            // A null callback makes the tap do nothing rather than throw.
            if (toolClick != null) {
                toolClick.toolClicked(tool);
            }
        }
    }

    public ToolHolder(View view) {
        super(view);
        this.view = view;
    }

    public final void initView(int tool, ToolAdapter.ToolClick listener) {

        // The listener is attached before the context check below, so the row stays clickable even
        // if the rest of the bind is skipped.
        ConstraintLayout toolContainer = (ConstraintLayout) findItemView(R.id.tool_item_container);
        if (toolContainer != null) {
            // A new listener is made on each bind, replacing the one from any earlier position
            // this holder showed.
            toolContainer.setOnClickListener(new ToolHolderClickListener(listener, tool));
        }

        Context context = this.view.getContext();
        // Without a context no resources can be read, so the icon and texts are left untouched.
        if (context == null) {
            return;
        }

        // Overview tool
        if (tool == 1) {
            // Each branch sets the same three views; titles get setFont with style 2 and subtitles
            // the one-argument form. Codes outside 1 to 5 match no branch. A fresh row then keeps
            // its inflated content, and a recycled one keeps the previous bind's icon and texts,
            // while a tap still reports the new code.
            ImageView imageView = (ImageView) findItemView(R.id.tool_item_iv);
            if (imageView != null) {
                imageView.setImageResource(R.drawable.icon_tools_overview);
            }
            TextView titleTextView = (TextView) findItemView(R.id.tool_item_title_tv);
            FontUtils.setFont(titleTextView, 2);
            if (titleTextView != null) {
                titleTextView.setText(context.getText(R.string.tool_overview_title));
            }
            TextView subtitleTextView = (TextView) findItemView(R.id.tool_item_subtitle_tv);
            FontUtils.setFont(subtitleTextView);
            if (subtitleTextView != null) {
                subtitleTextView.setText(context.getText(R.string.tool_overview_subtitle));
            }
        }
        // Transport tool
        else if (tool == 2) {
            // Unlike code 1, which sets the icon by resource id, codes 2 to 5 resolve the drawable
            // through AppCompatResources before setting it.
            ImageView imageView = (ImageView) findItemView(R.id.tool_item_iv);
            if (imageView != null) {
                imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icon_tools_transport));
            }
            TextView titleTextView = (TextView) findItemView(R.id.tool_item_title_tv);
            FontUtils.setFont(titleTextView, 2);
            if (titleTextView != null) {
                titleTextView.setText(context.getText(R.string.tool_transport_title));
            }
            TextView subtitleTextView = (TextView) findItemView(R.id.tool_item_subtitle_tv);
            FontUtils.setFont(subtitleTextView);
            if (subtitleTextView != null) {
                subtitleTextView.setText(context.getText(R.string.tool_transport_subtitle));
            }
        }
        // Neighborhood tool
        else if (tool == 3) {
            ImageView imageView = (ImageView) findItemView(R.id.tool_item_iv);
            if (imageView != null) {
                imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icon_tools_neighborhoods));
            }
            TextView titleTextView = (TextView) findItemView(R.id.tool_item_title_tv);
            FontUtils.setFont(titleTextView, 2);
            if (titleTextView != null) {
                titleTextView.setText(context.getText(R.string.tool_neighborhoods_title));
            }
            TextView subtitleTextView = (TextView) findItemView(R.id.tool_item_subtitle_tv);
            FontUtils.setFont(subtitleTextView);
            if (subtitleTextView != null) {
                subtitleTextView.setText(context.getText(R.string.tool_neighborhoods_subtitle));
            }
        }
        // Budget tool
        else if (tool == 4) {
            ImageView imageView = (ImageView) findItemView(R.id.tool_item_iv);
            if (imageView != null) {
                imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icon_tools_budget));
            }
            TextView titleTextView = (TextView) findItemView(R.id.tool_item_title_tv);
            FontUtils.setFont(titleTextView, 2);
            if (titleTextView != null) {
                titleTextView.setText(context.getText(R.string.tool_budget_title));
            }
            TextView subtitleTextView = (TextView) findItemView(R.id.tool_item_subtitle_tv);
            FontUtils.setFont(subtitleTextView);
            if (subtitleTextView != null) {
                subtitleTextView.setText(context.getText(R.string.tool_budget_subtitle));
            }
        }
        // Phrasebook tool
        else if (tool == 5) {
            ImageView imageView = (ImageView) findItemView(R.id.tool_item_iv);
            if (imageView != null) {
                imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icon_tools_phrasebook));
            }
            TextView titleTextView = (TextView) findItemView(R.id.tool_item_title_tv);
            FontUtils.setFont(titleTextView, 2);
            if (titleTextView != null) {
                titleTextView.setText(context.getText(R.string.tool_phrasebook_title));
            }
            TextView subtitleTextView = (TextView) findItemView(R.id.tool_item_subtitle_tv);
            FontUtils.setFont(subtitleTextView);
            if (subtitleTextView != null) {
                subtitleTextView.setText(context.getText(R.string.tool_phrasebook_subtitle));
            }
        }

    }
}
