/*
 * Card that makes itself and its first child a square whose side is the width resolved from the
 * width spec. onMeasure measures the child twice, first with the width spec on both axes and then
 * exactly at that side. onLayout stretches the child over the card's full bounds.
 */
package com.dorlara.dhikrdua.utils;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;

public class SquareView extends CardView {

    public SquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View view = getChildAt(0);

        view.layout(0, 0, r - l, b - t);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View view = getChildAt(0);

        view.measure(widthMeasureSpec, widthMeasureSpec); // make its height the same as width

        int width = resolveSize(view.getMeasuredWidth(), widthMeasureSpec);
        int squareSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        view.measure(squareSpec, squareSpec);

        setMeasuredDimension(width, width);
    }
}
