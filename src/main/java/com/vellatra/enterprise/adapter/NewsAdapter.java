/*
 * Binds one News per row: the heading is the title when type is "0" and the name for any other
 * type, followed by the description and a circular picture.
 */
package com.vellatra.enterprise.adapter;

import android.content.Context;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.data.News;
import com.vellatra.enterprise.weight.adapter.CommonAdapter;
import com.vellatra.enterprise.weight.adapter.ViewHolder;

import java.util.List;

public class NewsAdapter extends CommonAdapter<News> {


    public NewsAdapter(Context context, int layoutId, List<News> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, News news, int position) {
        if (news.getType().equals("0")) {
            holder.setText(R.id.tvSimple_name, news.getTitle());
        } else {
            holder.setText(R.id.tvSimple_name, news.getName());
        }

        holder.setText(R.id.tvSimple_content, news.getDesc());
        holder.setImageViewCircle(R.id.ivSimple_icon, news.getPic());

        // A readstate of "0" shows the vSimple view; each bind sets the visibility either way, so
        // a recycled row keeps no stale marker.
        if (news.getReadstate().equals("0")) {
            holder.setVisible(R.id.vSimple, true);
        } else {
            holder.setVisible(R.id.vSimple, false);
        }
    }
}
