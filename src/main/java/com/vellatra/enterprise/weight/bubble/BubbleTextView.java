package com.vellatra.enterprise.weight.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn as a chat bubble: a light rounded box with a small pointer on its left.
 * The pointer's width is added to the left padding, so the text stays inside the box.
 */
public class BubbleTextView extends TextView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final float mDensity;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setColor(0xFFEDEDED);
        // Room for the pointer, on top of the padding set in XML.
        setPadding(getPaddingLeft() + dp(8), getPaddingTop(), getPaddingRight(),
                getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float arrow = dp(8);
        float radius = dp(8);
        // Keeps the pointer inside the box on short views. At density 2 the arrow is 16 px, and a
        // 40 px tall view gives top = min(20, 4) = 4.
        float top = Math.min(dp(10), (getHeight() - 2 * arrow) / 2);
        // The box starts right of the pointer, whose width was added to the left padding.
        mRect.set(arrow, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
        mPath.moveTo(arrow, top);
        mPath.lineTo(0, top + arrow);
        mPath.lineTo(arrow, top + 2 * arrow);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
        // The bubble is drawn first, then the text over it.
        super.onDraw(canvas);
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 10 dp at density 1.75 is 17.5, giving 18.
        return (int) (value * mDensity + 0.5f);
    }
}
