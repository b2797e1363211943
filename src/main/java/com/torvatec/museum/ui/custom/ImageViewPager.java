/*
 * A ViewPager with no behaviour of its own; its two-argument constructor lets layouts inflate it.
 */
package com.torvatec.museum.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** Pager of an exhibit's header images. */
public class ImageViewPager extends ViewPager {

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
