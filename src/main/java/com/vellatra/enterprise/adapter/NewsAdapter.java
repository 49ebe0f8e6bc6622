package com.vellatra.enterprise.adapter;

import android.content.Context;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.data.News;
import com.vellatra.enterprise.weight.adapter.CommonAdapter;
import com.vellatra.enterprise.weight.adapter.ViewHolder;

import java.util.List;

/**
 * News list rows: the title or the name is shown depending on type, and unread items show a marker
 * view.
 */
public class NewsAdapter extends CommonAdapter<News> {


    public NewsAdapter(Context context, int layoutId, List<News> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, News s, int position) {
        // Type "0" shows the title; every other type shows the name instead.
        if (s.getType().equals("0")) {
            holder.setText(R.id.tvSimple_name, s.getTitle());
        } else {
            holder.setText(R.id.tvSimple_name, s.getName());
        }

        holder.setText(R.id.tvSimple_content, s.getDesc());
        holder.setImageViewCircle(R.id.ivSimple_icon, s.getPic());

        // Read state "0" means unread and shows the vSimple marker; any other value hides it.
        if (s.getReadstate().equals("0")) {
            holder.setVisible(R.id.vSimple, true);
        } else {
            holder.setVisible(R.id.vSimple, false);
        }
    }
}
