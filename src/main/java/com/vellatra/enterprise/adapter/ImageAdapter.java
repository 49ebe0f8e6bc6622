/*
 * Binds each string in the list to one ImageView in a CommonAdapter row, showing either a fixed
 * add icon or an image that Glide loads and center-crops.
 */
package com.vellatra.enterprise.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.weight.adapter.CommonAdapter;
import com.vellatra.enterprise.weight.adapter.ViewHolder;

import java.util.ArrayList;

/**
 * Picture tiles: each entry is a path or URL, and the placeholders "0" and "01" show the add tile.
 */
public class ImageAdapter extends CommonAdapter<String> {

    public ImageAdapter(Context context, int layoutId, ArrayList<String> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, String s, int position) {
        ImageView imageView = holder.getView(R.id.ivSimple_image);
        if ("0".equals(s) || "01".equals(s)) {
            // Clearing first cancels any Glide load still pending for a recycled view, so an older
            // picture cannot land on top of the add icon.
            Glide.with(mContext).clear(imageView);
            imageView.setImageResource(R.drawable.widget_image_add);
        } else {
            // Any other value goes to Glide unchanged as a path or URL.
            Glide.with(mContext)
                    .load(s)
                    .apply(RequestOptions.centerCropTransform())
                    .into(imageView);
        }
    }
}
