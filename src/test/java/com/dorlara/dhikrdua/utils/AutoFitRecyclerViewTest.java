/*
 * Robolectric checks of how AutoFitRecyclerView and SquareView measure themselves: each view is
 * measured with exact specs, and the test then reads the grid's span count or the measured sizes.
 */
package com.dorlara.dhikrdua.utils;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoFitRecyclerViewTest {

    private int spansAt(AutoFitRecyclerView view, int width) {
        // The height is fixed at 500 exactly and only the width varies between calls; the span
        // count is read from the grid's GridLayoutManager after measuring.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
        return ((GridLayoutManager) view.getLayoutManager()).getSpanCount();
    }

    @Test
    public void columnsFitTheWidthCappedOnWideScreens() {
        AutoFitRecyclerView grid = new AutoFitRecyclerView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.columnWidth, "100px").build());
        // With columnWidth 100px, a width of 350 px fits 3 whole columns and 50 px still gives 1.
        // A width of 1000 px gives 7 rather than 10, because of the cap.
        assertEquals(3, spansAt(grid, 350));
        assertEquals(1, spansAt(grid, 50));
        assertEquals(7, spansAt(grid, 1000));
    }

    @Test
    public void squareViewIsAsHighAsItIsWide() {
        SquareView card = new SquareView(RuntimeEnvironment.getApplication(), null);
        View content = new View(RuntimeEnvironment.getApplication());
        card.addView(content);
        // The height spec of 50 is ignored: the view takes its width, 200, for both sides.
        card.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY));
        assertEquals(200, card.getMeasuredHeight());
        assertEquals(200, card.getMeasuredWidth());
        // the content is measured to the square it is laid out in
        assertEquals(200, content.getMeasuredWidth());
        assertEquals(200, content.getMeasuredHeight());
    }
}
