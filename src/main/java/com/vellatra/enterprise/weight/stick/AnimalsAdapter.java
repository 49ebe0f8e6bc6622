package com.vellatra.enterprise.weight.stick;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A RecyclerView adapter that keeps its items and refreshes when they change; subclasses make
 * and bind the rows.
 */
public abstract class AnimalsAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final ArrayList<Object> mItems = new ArrayList<>();

    public void addAll(Collection<?> items) {
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces all items.
     */
    public void setItems(Collection<?> items) {
        mItems.clear();
        addAll(items);
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
