/*
 * Grid RecyclerView that derives its column count from the XML columnWidth attribute. configure
 * reads that width once and installs a one-span GridLayoutManager; each onMeasure then divides the
 * measured width by it and resets the span count.
 */
package com.dorlara.dhikrdua.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

// using the GridLayoutManager here
public class AutoFitRecyclerView extends RecyclerView {
    private GridLayoutManager layoutManager;
    /**
     * Column width in pixels. It stays -1 when there are no attrs or no columnWidth attribute, and
     * the span count then stays at 1.
     */
    private int columnWidth = -1;

    public AutoFitRecyclerView(Context context) {
        super(context);

        configure(context, null);
    }

    public AutoFitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        configure(context, attrs);
    }

    public AutoFitRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        configure(context, attrs);
    }

    private void configure(Context context, AttributeSet attrs) {
        int[] attrsArray = {
                android.R.attr.columnWidth
        };
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }

        layoutManager = new GridLayoutManager(getContext(), 1);
        setLayoutManager(layoutManager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        if (columnWidth > 0) {
            // Example: a measured width of 1080 with a columnWidth of 120 gives 9, which is capped
            // to 8 and reduced to 7. A width of 400 gives 3, which is kept. A width below one
            // column gives 0, which is raised to 1.
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);

            // cap the span count on wide screens and drop one column
            if (spanCount > 3) {
                int adjustedCount = Math.min(8, spanCount);
                spanCount = adjustedCount - 1;
            }

            layoutManager.setSpanCount(spanCount);
        }
    }

}
