/*
 * Binds a city page's content blocks to rows, where each block has a type code and a cnt value.
 * onBindViewHolder resets the row, then shows a title, a text or an image according to the type. A
 * block with a null cnt, type "vi" or an unknown type leaves the row blank.
 */
package com.prilario.guides.app.activity.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prilario.guides.app.R;
import com.prilario.guides.app.model.Content;
import com.prilario.guides.app.utils.FontUtils;

import java.util.List;

public class DetailCityContentAdapter extends RecyclerView.Adapter<ContentViewHolder> {
    private List<Content> contents;
    /**
     * Context used for the Glide requests; the inflater takes its context from the parent instead.
     */
    private final Context mContext;
    public DetailCityContentAdapter(Context context, List<Content> contents) {
        this.mContext = context;
        this.contents = contents;
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.place_detail_content_list_item, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContentViewHolder holder, int position)
    {
        // ti: title, im: image, te: text, vi: video
        // A recycled row still shows its previous block, so every view starts hidden again and an
        // image still loading for that block is dropped.
        holder.tvTitle.setVisibility(View.GONE);
        holder.imvImage.setVisibility(View.GONE);
        holder.tvText.setVisibility(View.GONE);
        holder.vvVideo.setVisibility(View.GONE);
        Glide.clear(holder.imvImage);
        // A non-null cnt with a null type would throw NullPointerException in the string switch,
        // so type must be set whenever cnt is.
        if( contents.get(position).getCnt() != null) {

            switch (contents.get(position).getType()) {
                case "ti":
                    holder.tvTitle.setText(contents.get(position).getCnt());
                    FontUtils.setFont(holder.tvTitle, 2);
                    holder.tvTitle.setVisibility(View.VISIBLE);
                    break;

                case "im":
                    if (contents.get(position).getCnt() != null)
                    {
                        // cnt is appended to a fixed base address for city images, so it must be
                        // the image's name or path under that address.
                        Glide.with(mContext).load("https://cityguide.example/storage/images/cities/" + contents.get(position).getCnt() )
                                .listener( new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
                                    {
                                        // The image view becomes visible only once Glide has a
                                        // resource. Returning false lets Glide still place that
                                        // resource into the view.
                                        holder.imvImage.setVisibility(View.VISIBLE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        // Returning true marks the failure as handled, so Glide
                                        // sets no error drawable and the image stays hidden.
                                        return true;
                                    }
                                }).into(holder.imvImage);
                    }else holder.imvImage.setVisibility(View.GONE);
                    break;

                case "te":
                    FontUtils.setFont(holder.tvText, 1);
                    holder.tvText.setText(contents.get(position).getCnt(), true);
                    holder.tvText.setVisibility(View.VISIBLE);
                    break;

                case "vi":
                    // Video blocks show nothing, and the video view stays hidden.
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts every block, including those that render as blank rows.
        return contents.size();
    }
}
