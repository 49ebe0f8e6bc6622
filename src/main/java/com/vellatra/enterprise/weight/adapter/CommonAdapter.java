/*
 * Single-layout adapter: each holder is inflated from the layout id given at construction and
 * wired for clicks once, and each bind passes the row's item to the subclass's convert.
 */
package com.vellatra.enterprise.weight.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * An adapter whose rows all use one layout; subclasses fill a row in {@link #convert}.
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    private final int mLayoutId;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        mLayoutId = layoutId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot false lets RecyclerView add the view itself while the parent still supplies
        // layout params.
        ViewHolder holder = new ViewHolder(LayoutInflater.from(mContext)
                .inflate(mLayoutId, parent, false));
        // Wired at creation, so a recycled holder keeps one set of listeners.
        setListener(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    protected abstract void convert(ViewHolder holder, T t, int position);
}
