package com.ixlerel.dev648196.app837821;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A GridLayoutManager that calculates the number of columns dynamically according to the width
 * of its recyclerView.
 *
 * The optimum column width is derived from the configured number of columns. Candidate numbers of
 * columns, starting at the configured number, are tried and the one whose column width is nearest
 * the optimum column width is used. Up to 9 candidates are tested; the search stops early once the
 * difference starts growing.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Holds the last value passed to setSpanCount. computeSpanCount uses it both as the first
     * candidate and as the divisor for the optimum width.
     */
    protected int spanCount;
    /**
     * Weak so the manager does not keep a detached view alive. It is cleared on detach.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Returns the input unchanged when no view is attached, the width is still 0, or adaptive
     * columns are off.
     */
    protected final int computeSpanCount(int spanCount) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return spanCount;
        }

        // If recyclerView's width is 0 we cannot compute the number of columns.
        // Register a layout observer that updates the spanCount once the recyclerView width
        // has been calculated.
        if (recyclerView.getWidth() == 0) {
            // The listener removes itself after the first layout and then recomputes with the
            // measured width.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new SpanCountUpdater(recyclerView));
            return spanCount;
        }

        Context context = recyclerView.getContext();

        final int maxAdditionalCols = 10;
        if (DisplayUtils.isAdaptiveColumns(context)) {
            int recyclerViewWidth = recyclerView.getWidth();
            // Example: reference 1200 and spanCount 3 give an optimum of 400. At width 1800, 3
            // columns are off by 200, 4 by 50 and 5 by 40, while 6 are off by 100, so the search
            // stops and returns 5.
            int optColumnWidth = DisplayUtils.getReferenceWidth(context) / spanCount;

            int currentColumns = spanCount;
            int result = spanCount;
            int diffColumnWidth = Integer.MAX_VALUE;

            // Tries spanCount through spanCount+8. A tie neither replaces the best candidate nor
            // stops the search.
            for (int i = 0; i < maxAdditionalCols - 1; i++) {
                int candidateColumns = currentColumns + i;
                int currentColumnWidth = Math.abs((recyclerViewWidth / candidateColumns) -
                        optColumnWidth);

                if (currentColumnWidth < diffColumnWidth) {
                    diffColumnWidth = currentColumnWidth;
                    result = candidateColumns;
                } else if (currentColumnWidth > diffColumnWidth) {
                    break;
                }
            }

            return result;
        } else {
            return spanCount;
        }
    }



    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);

        recyclerViewRef = new WeakReference<>(recyclerView);
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);

        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }



    /**
     * Updates the span count based upon the width of the containing recyclerView.
     */
    protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanCountUpdater(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // Removed first so the relayout caused by setSpanCount does not run this listener
            // again.
            //noinspection deprecation
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
        }
    }
}
