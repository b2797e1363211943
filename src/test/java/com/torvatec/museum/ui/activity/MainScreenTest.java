/*
 * Starts the app on a 360x640 dp screen and walks the main screen's tabs, recording each tab's
 * card count and the visible texts of its first card. It then checks the two-page news highlights
 * pager with its two indicator dots, and that See all puts a NewsListFragment with three items
 * into the container. Smooth scrolls never finish here, so currentPage picks the shown page by its
 * layout position, not by scroll.
 */
package com.torvatec.museum.ui.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torvatec.museum.AppRunner;
import com.torvatec.museum.us.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.exhibit.NewsListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 3: the main screen's three tabs of exhibition cards, the news highlights and "See all". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

    @After
    public void stop() {
        AppRunner.stopServing();
    }

    /** The page of the pager's current item (Robolectric draws no frames, so a smooth scroll doesn't end). */
    private static View currentPage(ViewPager pager) {
        // Pages sit side by side at multiples of the pager's width, so the current item's page
        // starts at item × width; item 2 in a 720 px pager has its left edge at 1440.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return page;
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void tabsListExhibitionCardsAndHighlightsLeadToTheNewsList() throws Exception {
        MainActivity main = AppRunner.startApp();
        TabLayout tabs = main.findViewById(R.id.tabs);
        ViewPager pager = main.findViewById(R.id.viewpager);
        List<String> counts = new ArrayList<>();
        List<List<String>> firstCards = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Clicking the tab's own view selects it like a tap; a second later its list is read
            // from the page laid out for that item.
            tabs.getTabAt(i).view.performClick();
            AppRunner.run(1000);
            RecyclerView list = (RecyclerView) currentPage(pager);
            counts.add(tabs.getTabAt(i).getText() + " " + list.getAdapter().getItemCount());
            // Only the list's first child is read; the Dates card yields its label as five
            // single-character texts.
            firstCards.add(AppRunner.visibleTexts(list.getChildAt(0)));
        }
        assertEquals(Arrays.asList("Locations 4", "Categories 3", "Dates 5"), counts);
        assertEquals(Arrays.asList(Arrays.asList("Museum Collection", "Permanent exhibition"),
                Arrays.asList("Engines"), Arrays.asList("1", "8", "8", "0", "s")), firstCards);

        ViewPager highlights = main.findViewById(R.id.news_highlights_viewpager);
        ViewGroup indicator = main.findViewById(R.id.news_highlights_viewpager_indicator);
        assertEquals(2, highlights.getAdapter().getCount());
        assertTrue(indicator.isShown());
        assertEquals(2, indicator.getChildCount());
        // The first highlight's page holds one visible text.
        assertEquals(Arrays.asList("The new hall opens"), AppRunner.visibleTexts(currentPage(highlights)));

        main.findViewById(R.id.see_all).performClick();
        AppRunner.run(1000);
        // See all replaces the container's fragment; a second later it must be the shown news list
        // with three entries.
        Fragment news = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(news instanceof NewsListFragment && news.getView().isShown());
        RecyclerView list = news.getView().findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
