package com.vellatra.enterprise.ui.release;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.DayViewAdapter;

/**
 * 日历中每一天的视图: 居中的日期文字, 颜色随选中状态变化
 */
public class ReleaseDayViewAdapter implements DayViewAdapter {

    @Override
    public void makeCellView(CalendarCellView parent) {
        TextView textView = new TextView(parent.getContext());
        textView.setGravity(Gravity.CENTER);
        // The calendar's day text colour list follows the cell's selected state through this.
        textView.setDuplicateParentStateEnabled(true);
        // Fills the whole cell so the centred text sits in the middle of the day.
        parent.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Registering the view lets the calendar write the day number into it.
        parent.setDayOfMonthTextView(textView);
    }
}
