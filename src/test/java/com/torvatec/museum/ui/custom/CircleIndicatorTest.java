/*
 * Builds a ViewPager over a resizable adapter of blank pages and attaches a CircleIndicator. After
 * each page change or adapter change, it checks that the indicator holds one dot per page and that
 * exactly the current page's dot is drawn as selected. Pages' count field is changed directly and
 * then announced with notifyDataSetChanged, which the indicator must follow. selected lets
 * animations finish before reading each dot's scale and alpha.
 */
package com.torvatec.museum.ui.custom;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** CircleIndicator: one dot per page of the pager's adapter, the current page's dot selected. */
@RunWith(RobolectricTestRunner.class)
public class CircleIndicatorTest {

    @Test
    public void dotsFollowTheAdapterAndTheSelectedPage() {
        Context context = RuntimeEnvironment.getApplication();
        Pages pages = new Pages(3);
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(pages);
        CircleIndicator indicator = new CircleIndicator(context, null);
        indicator.setViewPager(pager);
        assertEquals(asList(0), selected(indicator, 3));

        pager.setCurrentItem(2);
        assertEquals(asList(2), selected(indicator, 3));

        pages.count = 5;
        pages.notifyDataSetChanged();
        // Growing to five pages keeps the current item, so dot 2 stays selected among five.
        assertEquals(asList(2), selected(indicator, 5));
        pager.setCurrentItem(4);
        assertEquals(asList(4), selected(indicator, 5));

        // Shrinking to two pages leaves item 4 out of range; the pager moves to the last page, so
        // dot 1 is expected.
        pages.count = 2;
        pages.notifyDataSetChanged();
        assertEquals(asList(1), selected(indicator, 2));
        pager.setCurrentItem(0);
        assertEquals(asList(0), selected(indicator, 2));
    }

    /** The indices of the dots drawn as selected (grown by the animator), after checking the dot count. */
    private static List<Integer> selected(ViewGroup indicator, int dots) {
        // One second of main looper time lets the dot animators finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(dots, indicator.getChildCount());
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < dots; i++) {
            // A dot counts as selected when scaled past 1.5 in width at full opacity.
            if (indicator.getChildAt(i).getScaleX() > 1.5f && indicator.getChildAt(i).getAlpha() == 1f) {
                selected.add(i);
            }
        }
        return selected;
    }

    private static class Pages extends PagerAdapter {
        /**
         * Read by getCount; a change has no effect on the pager until notifyDataSetChanged is
         * called.
         */
        int count;

        Pages(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is an empty View added to the pager and returned as its own key, which
            // isViewFromObject matches by identity.
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
