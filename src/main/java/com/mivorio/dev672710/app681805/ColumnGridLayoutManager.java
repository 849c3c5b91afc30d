/*
 * A GridLayoutManager that can widen the requested column count to fit the RecyclerView's actual
 * width when LayoutUtils reports adaptive columns. setSpanCount records the requested count in a
 * field. Attach and the layout listener push the adapted count straight to the superclass, so the
 * recorded request is never overwritten. If the view has no width yet, a self-removing global
 * layout listener recomputes after layout. The view is held through a weak reference that is
 * cleared on detach.
 */
package com.mivorio.dev672710.app681805;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    protected WeakReference<RecyclerView> recyclerViewRef;
    /**
     * The count last passed to setSpanCount. calculateSpanCount starts from it; the adapted count
     * goes to the grid alone, so each reattach starts from the same requested count.
     */
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        // An empty reference lets calculateSpanCount see null and return the requested count
        // before any attach, instead of failing on a null field.
        recyclerViewRef = new WeakReference(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        recyclerViewRef = new WeakReference(recyclerView);
        // The computed count bypasses the override, so the field above keeps the requested count.
        super.setSpanCount(calculateSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        recyclerViewRef = new WeakReference(null);
    }

    protected final int calculateSpanCount(int spanCount) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return spanCount;
        }
        // Zero width means the view is not laid out yet, so the requested count is used for now
        // and the listener recomputes once a width exists.
        if (recyclerView.getWidth() == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(recyclerView));
            return spanCount;
        }
        Context context = recyclerView.getContext();
        if (LayoutUtils.isAdaptiveColumns(context)) {
            int width = recyclerView.getWidth();
            // Worked case: width 1600, reference width 1000, requested 3 gives target 333.
            // Candidates give 533, 400, 320 and 266, so the diffs are 200, 67, 13 and 67. At 6 the
            // diff rises above 13, so 5 is returned.
            int targetWidth = LayoutUtils.getReferenceWidth(context) / spanCount;
            // Try up to 9 extra columns and keep the count whose column width is closest to the target
            int offset = 0;
            int bestDiff = Integer.MAX_VALUE;
            int bestSpanCount = spanCount;
            int previousDiff = Integer.MAX_VALUE;
            while (offset < 9) {
                int candidate = spanCount + offset;
                int diff = Math.abs((width / candidate) - targetWidth);
                // Because width / candidate only falls as candidate grows, a diff larger than the
                // previous one means the widths have passed the target, so the search stops early.
                if (diff < bestDiff) {
                    bestSpanCount = candidate;
                    bestDiff = diff;
                } else if (diff > previousDiff) {
                    return bestSpanCount;
                }
                offset++;
                previousDiff = diff;
            }
            return bestSpanCount;
        }
        return spanCount;
    }

    /**
     * Registered only when the view had zero width. It removes itself first so it runs once per
     * registration.
     */
    protected final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public GlobalLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // Before Jelly Bean only the older removeGlobalOnLayoutListener name exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // This goes through the superclass setter, like onAttachedToWindow, so the spanCount
            // field keeps the requested count.
            ColumnGridLayoutManager.super.setSpanCount(calculateSpanCount(spanCount));
        }
    }
}
