/*
 * A ViewPager subclass that adds no behaviour; its two constructors let it be made in code or
 * inflated from layout XML.
 */
package com.mivorio.dev672710.app681805;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo screen's pager (layout photo_main).
 */
public class PhotoViewPager extends ViewPager {
    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
