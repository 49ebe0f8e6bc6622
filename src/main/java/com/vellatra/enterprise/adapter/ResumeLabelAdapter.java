/*
 * Shows a list of plain strings as labels, one text view per row, in one of two styles picked once
 * at construction.
 */
package com.vellatra.enterprise.adapter;

import android.content.Context;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.weight.adapter.CommonAdapter;
import com.vellatra.enterprise.weight.adapter.ViewHolder;

import java.util.List;

public class ResumeLabelAdapter extends CommonAdapter<String> {
    /**
     * Type 1 puts "# " before each label and never changes visibility; any other value hides the
     * text view for an empty string and shows it otherwise.
     */
    private int type;

    public ResumeLabelAdapter(Context context, int layoutId, List<String> datas, int type) {
        super(context, layoutId, datas);
        this.type = type;
    }

    @Override
    protected void convert(ViewHolder holder, String s, int position) {
        if (type == 1){
            holder.setText(R.id.tvSimple_title,"# "+s);
        }else {
            if (s.equals("")){
                holder.setVisible(R.id.tvSimple_title,false);
            }else {
                holder.setVisible(R.id.tvSimple_title, true);
                holder.setText(R.id.tvSimple_title,s);
            }

        }

    }
}
