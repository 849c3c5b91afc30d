/*
 * A RecyclerView that swaps its adapter for null when it leaves the window, so an adapter that
 * outlives the view stops being attached to it.
 */
package com.mivorio.dev672710.app681805;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public DetachingRecyclerView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true also removes and recycles the current item views instead of keeping them
        // for the next adapter.
        swapAdapter(null, true);
    }
}
