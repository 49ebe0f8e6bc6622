/*
 * Shows a list of Main postings in a RecyclerView and lets each row open a detail screen or be
 * taken off the list. onBindViewHolder turns one Main into a title, a view count, cutoff text and
 * a block that depends on state. MainHolder wires three click targets, and each reads the row's
 * current position when the click happens. The adapter and its holders share mDatas, the caller's
 * own list; the down and delete handlers report the item to the optional
 * OnScrollItemClickListener, then remove it from that list and tell RecyclerView.
 */
package com.vellatra.enterprise.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.data.Main;
import com.vellatra.enterprise.interfaces.OnScrollItemClickListener;
import com.vellatra.enterprise.ui.detail.DetailActivity;

import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.MainHolder> {

    private Context mContext;
    private List<Main> mDatas;
    private OnScrollItemClickListener<Main> onScrollItemClickListener;

    public void setOnScrollItemClickListener(OnScrollItemClickListener<Main> onScrollItemClickListener) {
        this.onScrollItemClickListener = onScrollItemClickListener;
    }

    /**
     * The list is kept by reference, so removals made by the click handlers also change the
     * caller's list, and changes made elsewhere need a notify call on this adapter.
     */
    public MainAdapter(Context context, List<Main> datas) {
        mContext = context;
        mDatas = datas;
    }

    @NonNull
    @Override
    public MainHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new MainHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_main_item,
                parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MainHolder holder, int position) {

        Main main = mDatas.get(position);
        holder.tvTitle.setText(main.getJobname());
        String time = main.getCutofftime();
        // Month is the text between the first and last '-', and day is the text after the last
        // one; for a value shaped like yyyy-MM-dd the row reads "MM月dd日截止".
        int firstDash = time.indexOf("-");
        int lastDash = time.lastIndexOf("-");
        String month = time.substring(firstDash + 1, lastDash);
        String day = time.substring(lastDash + 1);
        holder.tvNumber.setText(String.format("有%s人查看了该岗位", main.getPv()));
        holder.tvTime.setText(String.format("%s月%s日截止", month, day));

        // Both branches set all three views because rows are recycled; skipping one would leave
        // the previous row's text or button visibility on screen.
        if (main.getState().equals("1")) {
            holder.tvState.setText("申请人数");
            holder.tvNews.setText(String.format("%s条", main.getJobregcount()));
            holder.btnDown.setVisibility(View.VISIBLE);
        } else {
            holder.tvState.setText("已下线");
            holder.tvNews.setText("");
            holder.btnDown.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Non-static inner class, so its click handlers can reach mContext, mDatas and the listener of
     * the adapter that created it.
     */
    class MainHolder extends RecyclerView.ViewHolder {

        private RelativeLayout relativeLayout;
        TextView tvTitle;
        TextView tvTime;
        TextView tvNumber;
        TextView tvNews;
        TextView tvState;
        Button btnDown;
        Button btnDelete;

        MainHolder(View itemView) {
            super(itemView);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.rlSimple);
            tvTitle = (TextView) itemView.findViewById(R.id.tvSimple_title);
            tvTime = (TextView) itemView.findViewById(R.id.tvSimple_time);
            tvNumber = (TextView) itemView.findViewById(R.id.tvSimple_number);
            tvNews = (TextView) itemView.findViewById(R.id.tvSimple_news);
            tvState = (TextView) itemView.findViewById(R.id.tvSimple_state);
            btnDown = (Button) itemView.findViewById(R.id.btnSimple_down);
            btnDelete = (Button) itemView.findViewById(R.id.btnSimple_delete);


            // The position is read at click time, not captured at bind time, because earlier
            // removals shift rows without rebinding them.
            relativeLayout.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("data", mDatas.get(getAdapterPosition()));
                mContext.startActivity(intent);
            });
            btnDown.setOnClickListener(v -> {
                // getAdapterPosition() is NO_POSITION (-1) while the row's removal is still
                // animating; a second tap in that window is ignored.
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                if (onScrollItemClickListener != null) {
                    if (mDatas.get(pos).getState().equals("1")) {
                        onScrollItemClickListener.onDown(mDatas.get(pos),pos);
                    }
                }
                // Removing from the list before notifyItemRemoved keeps getItemCount in step with
                // the removal RecyclerView animates; the row goes even when no listener is set or
                // the state is not "1".
                mDatas.remove(pos);
                notifyItemRemoved(pos);
            });
            btnDelete.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                // Unlike the down button, delete reports every row to the listener, whatever its
                // state.
                if (onScrollItemClickListener != null) {
                    onScrollItemClickListener.onDelete(mDatas.get(pos),pos);
                }
                mDatas.remove(pos);
                notifyItemRemoved(pos);


            });
        }
    }


}
