/*
 * Keeps one header view that is not a child of the list. The list measures the header to its own
 * width, lays it out at the top the header already has, and draws it after the rows. Moving the
 * header therefore means changing its top and letting the next layout and draw pass pick it up.
 */
package com.lorvivio.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that draws a pinned section header over its top. The owner moves, fades and hides the
 * header while the list scrolls; until one is set, an empty view stands in.
 */
public class SectionListView extends ListView {
    private View mHeader;

    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A GONE placeholder lets measure, layout and draw run without null checks before
        // setPinnedHeader is called.
        mHeader = new View(context);
        mHeader.setVisibility(View.GONE);
    }

    public void setPinnedHeader(LayoutInflater inflater, int resource) {
        // The list is passed only to supply layout params. Because attachToRoot is false, the
        // header stays out of the list's children and the adapter's rows are unaffected.
        mHeader = inflater.inflate(resource, this, false);
        // The new header has not been measured yet, so a layout pass is requested to measure and
        // place it.
        requestLayout();
    }

    public View getPinnedHeader() {
        return mHeader;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measured at exactly the list's width and as tall as it wants to be.
        mHeader.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Keeps the header's current top, so a top set by the owner survives relayout; only the
        // width and height are refreshed.
        int top = mHeader.getTop();
        mHeader.layout(0, top, mHeader.getMeasuredWidth(), top + mHeader.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the rows so that it covers them.
        super.dispatchDraw(canvas);
        if (mHeader.getVisibility() == View.VISIBLE) {
            canvas.save();
            // The unattached header draws at its own origin. Translating by its top puts it at the
            // right height, and save/restore keeps the translation from affecting later drawing.
            canvas.translate(0, mHeader.getTop());
            mHeader.draw(canvas);
            canvas.restore();
        }
    }
}
