// Stand-in for the ExtensiblePageIndicator library view (com.merhold.extensiblepageindicator):
// one dot per page of a ViewPager's adapter, the current page's dot in another colour.
package com.merhold.extensiblepageindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ExtensiblePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float dotGap;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private int current;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            current = viewPager == null ? 0 : viewPager.getCurrentItem();
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public ExtensiblePageIndicator(Context context) {
        this(context, null);
    }

    public ExtensiblePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtensiblePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        dotRadius = 4 * density;
        dotGap = 8 * density;
    }

    public void initViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        viewPager = pager;
        adapter = pager.getAdapter();
        pager.addOnPageChangeListener(this);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        current = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        int w = (int) (count * 2 * dotRadius + Math.max(0, count - 1) * dotGap) + getPaddingLeft() + getPaddingRight();
        int h = (int) (2 * dotRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        if (count == 0) {
            return;
        }
        float total = count * 2 * dotRadius + (count - 1) * dotGap;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + dotRadius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.WHITE : 0x80888888);
            canvas.drawCircle(x, y, dotRadius, paint);
            x += 2 * dotRadius + dotGap;
        }
    }

    /**
     * Scroll offsets are ignored, so the highlight jumps on page selection rather than stretching
     * between dots as the library's indicator does while dragging.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
