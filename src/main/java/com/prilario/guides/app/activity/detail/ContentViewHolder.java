/*
 * Holds the four views of one content row, all hidden at creation. The content adapters reveal
 * only the view that matches each block's type, so an unbound row or an unknown type stays blank.
 */
package com.prilario.guides.app.activity.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.utils.TextViewEx;

class ContentViewHolder extends RecyclerView.ViewHolder
{
	TextView tvTitle ;
	ImageView imvImage;
	TextViewEx tvText;
	VideoView vvVideo;

	public ContentViewHolder(View view)
	{
		super(view);
		tvTitle = view.findViewById(R.id.tvTitle);
		imvImage = view.findViewById(R.id.imvImage);
		tvText = view.findViewById(R.id.tvText);
		vvVideo = view.findViewById(R.id.vvVideo);

		tvText.setVisibility(View.GONE);
		imvImage.setVisibility(View.GONE);
		tvTitle.setVisibility(View.GONE);
		vvVideo.setVisibility(View.GONE);
	}

}
