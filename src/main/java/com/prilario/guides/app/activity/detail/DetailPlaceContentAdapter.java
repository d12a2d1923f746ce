/*
 * Binds a place's content blocks to rows in the same way as the city adapter. Images come from the
 * place image base address and are shown at once over a placeholder, rather than after the load
 * finishes.
 */
package com.prilario.guides.app.activity.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prilario.guides.app.R;
import com.prilario.guides.app.model.Content;
import com.prilario.guides.app.utils.FontUtils;

import java.util.List;

public class DetailPlaceContentAdapter extends RecyclerView.Adapter<ContentViewHolder> {
    private List<Content> contents;
    private final Context mContext;
    public DetailPlaceContentAdapter(Context context, List<Content> contents) {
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
        // Fetched once and reused for every check below.
        Content content = contents.get(position);
        // A recycled row still shows its previous block, so every view starts hidden again.
        holder.tvTitle.setVisibility(View.GONE);
        holder.imvImage.setVisibility(View.GONE);
        holder.tvText.setVisibility(View.GONE);
        holder.vvVideo.setVisibility(View.GONE);
        if( content.getCnt() != null) {

            // The string switch throws NullPointerException on a null type, so type must be set
            // whenever cnt is.
            switch (content.getType()) {
                case "ti":
                    holder.tvTitle.setText(content.getCnt());
                    FontUtils.setFont(holder.tvTitle, 2);
                    holder.tvTitle.setVisibility(View.VISIBLE);
                    break;

                case "im":
                    if (content.getCnt() != null)
                    {
                        // Built from a fixed base address for place images, followed by cnt.
                        String url = "https://cityguide.example/storage/images/places/" + content.getCnt() ;
                        // Loads with a placeholder drawable, a center crop and
                        // DiskCacheStrategy.ALL, which caches both the downloaded source and the
                        // resized result.
                        Glide.with(mContext).load(url)
                                .dontTransform()
                                .placeholder(mContext.getDrawable(R.drawable.img_default_placeholder))
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.imvImage);
                        // Made visible right away, so the placeholder shows while the image loads.
                        holder.imvImage.setVisibility(View.VISIBLE);
                    }
                    else holder.imvImage.setVisibility(View.GONE);
                    break;

                case "te":
                    FontUtils.setFont(holder.tvText, 1);
                    holder.tvText.setText( content.getCnt(), true);
                    holder.tvText.setVisibility(View.VISIBLE);
                    break;

                // Video blocks leave the row blank.
                case "vi":
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per block, blank ones included.
        return contents.size();
    }
}
