package com.torvatec.museum.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** Pager of the image gallery and of the find screen's tabs. */
public class ImageGalleryViewPager extends ViewPager {

    public ImageGalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
