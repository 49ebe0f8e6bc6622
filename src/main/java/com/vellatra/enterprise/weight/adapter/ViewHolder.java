package com.vellatra.enterprise.weight.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * A row holder that finds its views by id once and offers short setters for them.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        // A view, once found, is cached, so later calls skip findViewById.
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked: the caller's type must match the view, or the cast fails where the result is
        // used.
        return (V) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    /**
     * Shows the view, or hides it without keeping its space.
     */
    public ViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Loads the url into the ImageView, cropped to a circle.
     */
    public ViewHolder setImageViewCircle(int viewId, String url) {
        ImageView imageView = getView(viewId);
        // Loading into the same ImageView replaces that view's earlier request, so a recycled row
        // doesn't show the old image.
        Glide.with(itemView.getContext())
                .load(url)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
        return this;
    }
}
