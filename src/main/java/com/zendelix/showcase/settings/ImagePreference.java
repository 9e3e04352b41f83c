/*
 * A Preference whose row shows a title, a summary, an optional clickable icon and an optional
 * logo. Setters store an icon resource, an image URL and a placeholder resource, and binding turns
 * them into view state. A URL loads the logo through the image library as a small square with
 * alpha. Without a URL the placeholder is shown if set, or the logo is hidden. Only clicks on the
 * icon reach the listener.
 */
package com.zendelix.showcase.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.zendelix.sdk.OAGlide;
import com.zendelix.sdk.OAImage;

import de.alpstein.alpregio.HochschwarzwaldAndroid.R;

import imageloading.GlideTransitions;

public class ImagePreference extends Preference implements View.OnClickListener {

    public View.OnClickListener clickListener;

    /**
     * Zero means no placeholder, so a missing URL hides the logo entirely.
     */
    public int placeholderResource = 0;
    /**
     * Zero means no icon; any other value is shown and makes the icon clickable.
     */
    public int imageResource;
    public String imageUrl;

    public ImagePreference(Context context) {
        super(context);
    }

    public ImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        final TextView title = (TextView) holder.itemView.findViewById(com.huawei.wearengine.R.id.title);
        final ImageView logo = holder.itemView.findViewById(R.id.preference_logo);
        final ImageView icon = holder.itemView.findViewById(R.id.image_icon);
        final TextView summary = (TextView) holder.itemView.findViewById(R.id.summary);

        // The layout must contain all four views looked up above, since these calls do not check
        // for null.
        title.setText(getTitle());
        summary.setText(getSummary());

        if (imageResource != 0) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(imageResource);
            icon.setOnClickListener(this);
        } else {
            // Each branch resets every property the other branch sets. A reused row therefore
            // keeps no image or listener from an earlier binding.
            icon.setVisibility(View.GONE);
            icon.setImageBitmap(null);
            icon.setOnClickListener(null);
        }

        if (imageUrl != null) {
            logo.setVisibility(View.VISIBLE);
            // An unset URL falls back to the placeholder branch below.
            OAGlide.with(getContext())
                    .load(OAImage.builder(imageUrl)
                    .alpha(true).smallSquare().build())
                    .priority(Priority.LOW)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .transition(GlideTransitions.defaultTransition())
                    .into(logo);
        } else {
            // Cancels any earlier load into this view. Otherwise a request that finishes late
            // could replace the placeholder or the hidden state.
            Glide.with(getContext()).clear(logo);
            if (placeholderResource != 0) {
                logo.setVisibility(View.VISIBLE);
                logo.setImageResource(placeholderResource);
            } else {
                logo.setVisibility(View.GONE);
                logo.setImageBitmap(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Stored only; the row changes on its next binding.
     */
    public void setIconResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPlaceholderResource(int placeholderResource) {
        this.placeholderResource = placeholderResource;
    }
}
