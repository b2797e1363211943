/*
 * Robolectric tests that start the app against local content, open the news list from the main
 * screen, and check the list's order, images and detail pages. The helpers follow one pattern:
 * trigger a UI action, then call AppRunner.run so the looper and background loading catch up
 * before views are read. The second test appends news items to the loaded content's live list
 * before the list screen opens, so the adapter sees them.
 */
package app.exhibit;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.torvatec.museum.AppRunner;
import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.us.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.content.ContentManager;
import app.museum.FragmentNav;
import app.exhibition.Tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the news list, newest first, and a news item's detail; the order's rule for dates it can't read. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Stops the server after each test so the next test's startApp can bind its port again.
     */
    @After
    public void stop() {
        AppRunner.stopServing();
    }

    private static RecyclerView openNewsList(MainActivity main) throws Exception {
        main.findViewById(R.id.see_all).performClick();
        AppRunner.run(1000);
        return main.getSupportFragmentManager().findFragmentByTag("NewsFragment").getView()
                .findViewById(R.id.recycler_view);
    }

    /** Scrolls the list to each row in turn and reads its title. */
    private static List<String> rowTitles(RecyclerView list) throws Exception {
        List<String> titles = new ArrayList<>();
        // Each row is scrolled to first because a RecyclerView only holds view holders for rows it
        // has laid out; for rows off screen, findViewHolderForAdapterPosition would return null.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppRunner.run(200);
            // The first visible text in a row is taken as its title.
            titles.add(AppRunner.visibleTexts(list.findViewHolderForAdapterPosition(i).itemView).get(0));
        }
        return titles;
    }

    private static View openRow(MainActivity main, RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        AppRunner.run(200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppRunner.run(1000);
        return main.getSupportFragmentManager().findFragmentByTag("NewsDetailFragment").getView();
    }

    @Test
    public void listIsNewestFirstAndAnItemOpensItsDetail() throws Exception {
        MainActivity main = AppRunner.startApp();
        RecyclerView list = openNewsList(main);
        assertEquals(Arrays.asList("Guided night tour", "The new hall opens", "Restoration workshop report"),
                rowTitles(list));
        // A drawable whose constant state differs from the placeholder's shows that the row's
        // image was loaded in place of the placeholder.
        ImageView picture = list.getChildAt(0).findViewById(R.id.main_pic);
        assertNotSame(main.getDrawable(R.drawable.teaser_image_placeholder).getConstantState(),
                picture.getDrawable().getConstantState());

        View detail = openRow(main, list, 0);
        assertTrue(AppRunner.visibleTexts(detail).containsAll(Arrays.asList("Guided night tour",
                "Dec 5, 2026 | Museum Events", "Open website",
                "A guided tour through the Night of Engines, with the engines running.")));
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.news_viewpager)).getAdapter().getCount());
        ViewGroup indicator = detail.findViewById(R.id.news_viewpager_indicator);
        assertTrue(indicator.isShown());
        // The two images in the pager should give one indicator child each.
        assertEquals(2, indicator.getChildCount());

        detail.findViewById(R.id.link).performClick();
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://example.org/tours/night", browse.getDataString());

        // Away to another screen and back: the detail's view is made again from the back stack.
        FragmentNav.replaceFragment(main, R.id.container, NewsListFragment.newInstance(), "NewsFragment");
        AppRunner.run(1000);
        main.onBackPressed();
        AppRunner.run(1000);
        // The fragment is looked up again because popping the back stack rebuilds its view, which
        // leaves the earlier detail reference stale.
        detail = main.getSupportFragmentManager().findFragmentByTag("NewsDetailFragment").getView();
        assertTrue(AppRunner.visibleTexts(detail).contains("Guided night tour"));
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.news_viewpager)).getAdapter().getCount());
    }

    @Test
    public void newsWithoutAReadableDateStayListedAndShowTheirDateAsGiven() throws Exception {
        MainActivity main = AppRunner.startApp();
        Gson gson = new Gson();
        List<Tour> news = ContentManager.getInstance().getContent().getNews();
        String dates = ",\"start_date\":\"2026-01-01\",\"end_date\":\"2026-01-02\","
                + "\"images\":[\"http://localhost:8765/night.png\"]}";
        // Gson builds Tour items straight from JSON. This item has no date key at all, and the
        // next has the unreadable date "soon".
        news.add(gson.fromJson("{\"id\":8,\"title\":\"Undated\"" + dates, Tour.class));
        news.add(gson.fromJson("{\"id\":9,\"title\":\"Soon\",\"date\":\"soon\",\"source\":\"Museum Press\"" + dates,
                Tour.class));
        RecyclerView list = openNewsList(main);
        // Both added items are expected after the dated ones, in the order they were added.
        assertEquals(Arrays.asList("Guided night tour", "The new hall opens", "Restoration workshop report",
                "Undated", "Soon"), rowTitles(list));
        // Row 4 is "Soon"; its detail should show the raw date string joined to the source with "
        // | ".
        assertTrue(AppRunner.visibleTexts(openRow(main, list, 4)).contains("soon | Museum Press"));
    }
}
