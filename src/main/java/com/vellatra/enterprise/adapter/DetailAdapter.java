/*
 * Fills one list row per UserInfoBean through the CommonAdapter base, which hands convert the
 * row's ViewHolder: the name, a joined summary line, the intro text behind a fixed label, and the
 * logo in a circular image view.
 */
package com.vellatra.enterprise.adapter;

import android.content.Context;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.data.UserInfoBean;
import com.vellatra.enterprise.weight.adapter.CommonAdapter;
import com.vellatra.enterprise.weight.adapter.ViewHolder;

import java.util.List;

public class DetailAdapter extends CommonAdapter<UserInfoBean> {


    public DetailAdapter(Context context, int layoutId, List<UserInfoBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, UserInfoBean userInfoBean, int position) {
        // Gender, age and profession are joined with " | " separators, and an empty field is
        // skipped, so a profile with only an age shows "25岁".
        holder.setText(R.id.tvSimple_name, userInfoBean.getName());
        StringBuilder builder = new StringBuilder();
        if (!userInfoBean.getGender().equals("")){
            builder.append(userInfoBean.getGender()).append(" | ");
        }
        if (!userInfoBean.getAge().equals("")){
            builder.append(userInfoBean.getAge()).append("岁").append(" | ");
        }
        // Profession is appended without a separator, so the trailing separator is cut only when
        // profession is empty; the length check skips the cut when gender and age were empty too,
        // e.g. gender "男" alone gives "男 | ", trimmed to "男".
        if (!userInfoBean.getProfession().equals("")){
            builder.append(userInfoBean.getProfession());
        } else if (builder.length() > 0) {
            builder.setLength(builder.length() - 3); // the trailing " | "
        }
        holder.setText(R.id.tvSimple_content, builder.toString());
        holder.setText(R.id.tvSimple_intro,String.format("本人简介: %s",userInfoBean.getNcontent()));
        holder.setImageViewCircle(R.id.ivSimple_icon, userInfoBean.getLogo());
    }
}
