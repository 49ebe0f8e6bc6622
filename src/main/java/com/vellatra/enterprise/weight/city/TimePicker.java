/*
 * Shows year, month and day wheels, with years from the current year to two after it and months
 * and days as two-digit strings. The day count comes from a Calendar set to the chosen year and
 * month, so settling the year or month wheel refills the days while keeping the day index where it
 * fits.
 */
package com.vellatra.enterprise.weight.city;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.vellatra.enterprise.weight.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Year, month and day wheels, from this year to two years on; the days follow the month.
 */
public class TimePicker extends LinearLayout {

    private final int mStartYear;
    private final WheelView mYear;
    private final WheelView mMonth;
    private final WheelView mDay;

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mStartYear = Calendar.getInstance().get(Calendar.YEAR);
        mYear = addWheel(context);
        mMonth = addWheel(context);
        mDay = addWheel(context);
        ArrayList<String> years = new ArrayList<>();
        // A start year Y gives the entries Y, Y+1 and Y+2.
        for (int i = 0; i < 3; i++) {
            years.add(String.valueOf(mStartYear + i));
        }
        mYear.setData(years);
        mMonth.setData(numbers(12));
        fillDays(0);
        WheelView.OnSelectListener listener = new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                // Passes the current day index so the day stays put; day 31 in a month of 30 days
                // becomes day 30.
                fillDays(mDay.getValue());
            }

            @Override
            public void selecting(int id, String text) {
            }
        };
        mYear.setOnSelectListener(listener);
        mMonth.setOnSelectListener(listener);
    }

    /**
     * Selects the date; the month and day count from 1.
     */
    public void setDefault(int year, int month, int day) {
        // Years outside the range clamp to the first or last entry; the day is capped at the
        // month's length by fillDays.
        mYear.setDefault(Math.max(0, Math.min(year - mStartYear, 2)));
        mMonth.setDefault(month - 1);
        fillDays(day - 1);
    }

    public String getYear() {
        return mYear.getText(mYear.getValue());
    }

    /**
     * The month, two digits, as "06".
     */
    public String getMonth() {
        return mMonth.getText(mMonth.getValue());
    }

    /**
     * The day, two digits, as "09".
     */
    public String getDay() {
        return mDay.getText(mDay.getValue());
    }

    private WheelView addWheel(Context context) {
        WheelView wheel = new WheelView(context);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /**
     * Refills the days of the chosen month and selects the index, or the last day if shorter.
     */
    private void fillDays(int dayIndex) {
        Calendar calendar = Calendar.getInstance();
        // clear resets every field so only the year, month and day set next define the date.
        calendar.clear();
        // Calendar months count from 0, like the wheel index: index 1 is February.
        calendar.set(mStartYear + mYear.getValue(), mMonth.getValue(), 1);
        // February gives 29 in a leap year and 28 otherwise.
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        mDay.setData(numbers(days));
        mDay.setDefault(Math.min(dayIndex, days - 1));
    }

    private static ArrayList<String> numbers(int count) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // 7 becomes "07".
            list.add(String.format(Locale.CHINA, "%02d", i));
        }
        return list;
    }
}
