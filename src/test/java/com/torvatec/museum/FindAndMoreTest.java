/*
 * Exercises the Find overlay, with its keypad code lookup, map page and keyword search. It also
 * exercises the More overlay, with its visitor information list, detail pages, analytics logging
 * and the stored analytics switch. Both overlays are fragments already attached to MainActivity;
 * their views are looked up once and checked through isShown. Input goes through tap, type and the
 * search field, results are read back as visible texts, and tracked scans Robolectric's captured
 * log for analytics lines.
 */
package com.torvatec.museum;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.us.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import app.content.ContentManager;
import app.exhibition.Exhibit;
import app.exhibition.MoreItem;
import exhibit.audiolist.MoreListAdapter;

import static com.torvatec.museum.AppRunner.visibleTexts;
import static com.torvatec.museum.ExhibitScreensTest.back;
import static com.torvatec.museum.ExhibitScreensTest.settle;
import static com.torvatec.museum.ExhibitScreensTest.start;
import static com.torvatec.museum.ExhibitScreensTest.tap;
import static com.torvatec.museum.ExhibitScreensTest.textView;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 8 (Find) and 9 (More), and the finder's code and keyword matching. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class FindAndMoreTest {

    @After
    public void stop() {
        AppRunner.stopServing();
    }

    @Test
    public void findOpensWithCodeMapAndKeywordTabsAndCloses() throws Exception {
        MainActivity main = start();
        View findButton = main.findViewById(R.id.find_button);
        View find = openFind(main);
        // Opening Find makes the find button INVISIBLE rather than GONE, and the map page is the
        // one shown first.
        assertEquals(View.INVISIBLE, findButton.getVisibility());
        TabLayout tabs = find.findViewById(R.id.tabs);
        assertEquals(asList("Code", "Map", "Keyword"), asList(tabs.getTabAt(0).getText(), tabs.getTabAt(1).getText(),
                tabs.getTabAt(2).getText()));
        assertTrue(find.findViewById(R.id.find_page_map).isShown());

        // Keys 1, 0 and 7 give code 107. The panel lists the display text, then the matching
        // exhibit's title and location line.
        type(find, R.id.num1, R.id.num0, R.id.num7);
        View result = find.findViewById(R.id.exhibit_player_layout);
        assertEquals(asList("107", "Turbo Engine", "1 | Ground Floor - NIGHT OF ENGINES"), codePanel(find));
        tap(result);
        View detail = find.findViewById(R.id.reveal_find_fragment);
        assertEquals("Turbo Engine", ((TextView) detail.findViewById(R.id.exhibit_title)).getText().toString());
        // Back closes only the exhibit detail inside Find. Find stays open and the detail area is
        // left empty.
        back(main);
        assertTrue(find.isShown());
        assertTrue(visibleTexts(detail).isEmpty());

        ((ViewPager) find.findViewById(R.id.find_viewpager)).setCurrentItem(2);
        assertEquals(asList("MUSEUM COLLECTION", "Six-Cylinder Engine", "2 | Ground Floor - MUSEUM COLLECTION",
                "NIGHT OF ENGINES", "Turbo Engine", "1 | Ground Floor - NIGHT OF ENGINES"), search(find, "engine"));

        // Both the close button and back hide Find and make the find button VISIBLE again.
        tap(find.findViewById(R.id.x));
        assertFalse(find.isShown());
        assertEquals(View.VISIBLE, findButton.getVisibility());
        openFind(main);
        back(main);
        assertFalse(find.isShown());
        assertEquals(View.VISIBLE, findButton.getVisibility());
    }

    @Test
    public void finderMatchesCodesWithoutLeadingZerosAndKeywordsAsWholeWords() throws Exception {
        MainActivity main = start();
        // An exhibit with audio code 7 is parsed from JSON and added to the live content list.
        // This lets code 007 be tested against a number stored without leading zeros.
        Exhibit seven = new Gson().fromJson("{\"system_id\": 7, \"title\": \"Seven\", \"audio_guide_code\": 7}",
                Exhibit.class);
        ContentManager.getInstance().getContent().getExhibits().add(seven);
        View find = openFind(main);

        // Typing 0, 0, 7 shows 007 and still finds Seven, so leading zeros are ignored.
        type(find, R.id.num0, R.id.num0, R.id.num7);
        assertEquals(asList("007", "Seven"), codePanel(find).subList(0, 2));
        // Three backs clear the display, then 1, 0, 7, 5 is typed. The display keeps 107 and Turbo
        // Engine stays shown, so the fourth digit is dropped. One more back leaves 10, with no
        // exhibit under it.
        type(find, R.id.back, R.id.back, R.id.back, R.id.num1, R.id.num0, R.id.num7, R.id.num5);
        assertEquals("107", codePanel(find).get(0));
        assertEquals("Turbo Engine", codePanel(find).get(1));
        type(find, R.id.back);
        assertEquals(asList("10"), codePanel(find));

        // Matching ignores case, every word must match, and only whole words count. So eng finds
        // nothing, and turbo roadster finds nothing because no exhibit has both words.
        assertEquals(asList("NIGHT OF ENGINES", "Turbo Engine", "1 | Ground Floor - NIGHT OF ENGINES"),
                search(find, "ENGINE turbo"));
        assertEquals(emptyList(), search(find, "eng"));
        assertEquals(emptyList(), search(find, "turbo roadster"));
    }

    @Test
    public void moreListsVisitorInformationAndStoresTheAnalyticsSwitch() throws Exception {
        MainActivity main = start();
        View more = main.getSupportFragmentManager().findFragmentById(R.id.fragment_more).getView();
        View detail = more.findViewById(R.id.reveal_more_fragment);
        assertFalse(more.isShown());
        tap(main.findViewById(R.id.more_button));
        List<String> entries = visibleTexts(more.findViewById(R.id.more_recycler_view));
        // Only the first three entries are fixed in order; the rest are checked for presence.
        assertEquals(asList("VISITOR INFORMATION", "Opening hours", "Entry prices"), entries.subList(0, 3));
        assertTrue(entries.toString(), entries.containsAll(asList("OTHER", "Imprint", "Data privacy", "Analytics")));

        tap(textView(more, "Opening hours"));
        assertEquals(asList("OPENING HOURS", "Opening hours", "Tuesday to Sunday, 10:00 to 18:00. Closed on Mondays."),
                visibleTexts(detail));
        // Opening a detail page logs an analytics event that names the page.
        assertTrue(tracked("MoreDetailViewName=Opening hours"));
        back(main);
        assertTrue(visibleTexts(detail).isEmpty());
        assertTrue(more.isShown());

        tap(textView(more, "Analytics"));
        SwitchCompat analytics = detail.findViewById(R.id.track_switch);
        // The switch starts checked. Clicking it must store false under Analytics in the DATA
        // PRIVACY preferences; the read defaults to true, so a missing key also fails.
        assertTrue(analytics.isShown() && analytics.isChecked());
        analytics.performClick();
        settle(more);
        assertFalse(main.getSharedPreferences("DATA PRIVACY", Context.MODE_PRIVATE).getBoolean("Analytics", true));
        back(main);
        tap(textView(more, "Shop"));
        // With the switch off, opening Shop must log no MoreDetailViewEvent.
        assertFalse(tracked("MoreDetailViewName=Shop"));
        // The first back closes the Shop detail and leaves More open; the second back closes More.
        back(main);
        assertTrue(more.isShown());
        back(main);
        assertFalse(more.isShown());

        // The adapter gets one clickable row and one whose clickable flag is off, and both are
        // bound into the same holder. Since performClick returns false when no listener is set,
        // the second bind must remove the listener that the first set.
        MoreItem plain = new MoreItem(7, "Shop", null, 1, null, "");
        plain.clickable = false;
        MoreListAdapter adapter = new MoreListAdapter(main, asList(new MoreItem(0, "Opening hours", null, 1, null, ""), plain));
        RecyclerView.ViewHolder row = adapter.createViewHolder(more.findViewById(R.id.more_recycler_view), 1);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertFalse(row.itemView.performClick());
    }

    /** Opens Find and clears the code that an earlier run may have left on the keypad. */
    private static View openFind(MainActivity main) throws InterruptedException {
        tap(main.findViewById(R.id.find_button));
        View find = main.getSupportFragmentManager().findFragmentById(R.id.fragment_find).getView();
        assertTrue(find.isShown());
        // Three backs clear the display, which holds at most three digits.
        type(find, R.id.back, R.id.back, R.id.back);
        return find;
    }

    /** Presses the keypad keys in order. */
    private static void type(View find, int... keys) throws InterruptedException {
        for (int key : keys) {
            tap(find.findViewById(key));
        }
    }

    /** The code on the keypad's display and the texts of the exhibit shown under it. */
    private static List<String> codePanel(View find) {
        List<String> shown = new ArrayList<>();
        // The display text comes first, then the result panel's texts. When nothing matches, only
        // the display remains, as with 10.
        shown.add(((TextView) find.findViewById(R.id.display)).getText().toString());
        shown.addAll(visibleTexts(find.findViewById(R.id.exhibit_player_layout)));
        return shown;
    }

    private static List<String> search(View find, String keywords) throws InterruptedException {
        ((EditText) find.findViewById(R.id.input_search)).setText(keywords);
        settle(find);
        return visibleTexts(find.findViewById(R.id.search_recycler_view));
    }

    private static boolean tracked(String parameter) {
        // Only lines logged under the Museum tag are read. A line counts if it starts with the
        // MoreDetailViewEvent prefix and contains the parameter anywhere.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Museum")) {
            if (item.msg.startsWith("Analytics: MoreDetailViewEvent") && item.msg.contains(parameter)) {
                return true;
            }
        }
        return false;
    }
}
