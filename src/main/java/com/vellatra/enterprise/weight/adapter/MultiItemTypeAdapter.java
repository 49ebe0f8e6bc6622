package com.vellatra.enterprise.weight.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Holds the list shown by a RecyclerView and passes item clicks and long clicks, with the item,
 * to an {@link OnItemClickListener}.
 */
public abstract class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context mContext;
    protected List<T> mDatas;
    private OnItemClickListener<T> mOnItemClickListener;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    /**
     * Binds the click and long click of the holder's row to the listener.
     */
    protected void setListener(final ViewHolder holder) {
        holder.itemView.setOnClickListener(v -> {
            // Read at click time, so a moved row reports where it is now. NO_POSITION, for a row
            // being removed, is ignored.
            int position = holder.getAdapterPosition();
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(v, holder, mDatas.get(position), position);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            // Without a listener or a position, the long click is not consumed.
            return mOnItemClickListener != null && position != RecyclerView.NO_POSITION
                    && mOnItemClickListener.onItemLongClick(v, holder, mDatas.get(position), position);
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Replaces the list; the caller notifies the change.
     */
    public void setmDatas(List<T> datas) {
        mDatas = datas;
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, RecyclerView.ViewHolder holder, T t, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, T t, int position);
    }
}
