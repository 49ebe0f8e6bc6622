package com.vellatra.enterprise.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * A vertical wheel of strings. The listener hears {@code selecting} while the value moves and
 * {@code endSelect} once the choice settles.
 */
public class WheelView extends NumberPicker {

    private OnSelectListener mListener;
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The values are only chosen by scrolling, never typed.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (mListener != null) {
                mListener.selecting(newVal, getText(newVal));
                // Changes during a scroll report only selecting. A change while idle, from a tap
                // or a key, also ends the selection at once.
                if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    mListener.endSelect(newVal, getText(newVal));
                }
            }
        });
        setOnScrollListener((view, scrollState) -> {
            mScrollState = scrollState;
            // When the scroll stops, endSelect reports the value it stopped on.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mListener != null) {
                mListener.endSelect(getValue(), getText(getValue()));
            }
        });
    }

    /**
     * Shows the strings; the list may differ in size from the previous one.
     */
    public void setData(ArrayList<String> data) {
        // Cleared first, since a range wider than the old values would not fit them.
        setDisplayedValues(null);
        setMinValue(0);
        // The list must hold at least one string; its indexes become the values 0 to size - 1.
        setMaxValue(data.size() - 1);
        setDisplayedValues(data.toArray(new String[0]));
    }

    /**
     * Selects the index without notifying the listener.
     */
    public void setDefault(int index) {
        setValue(index);
    }

    /**
     * The text shown at the index.
     */
    public String getText(int index) {
        // Needs setData first, and index must lie within that list.
        return getDisplayedValues()[index];
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }
}
