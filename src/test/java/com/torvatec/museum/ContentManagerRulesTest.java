/*
 * Robolectric tests of ContentManager's rules on the content the app downloads at start. Some
 * tests parse extra exhibits with Gson and append them to the manager's live exhibit list. Each
 * test must call load first, because load starts the app and sets manager.
 */
package com.torvatec.museum;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.content.ContentManager;
import app.exhibition.Exhibit;
import app.exhibition.Exhibition;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** ContentManager's sorting, grouping and look-ups on the content that the app downloaded at its start. */
@RunWith(RobolectricTestRunner.class)
public class ContentManagerRulesTest {

    private ContentManager manager;

    @After
    public void stop() {
        AppRunner.stopServing();
    }

    @Test
    public void sortsExhibitionsAndLooksUpWithFallbacks() throws Exception {
        load();
        List<String> titles = new ArrayList<>();
        for (Exhibition exhibition : manager.getContent().getExhibitions()) {
            titles.add(exhibition.getTitle());
        }
        assertEquals(asList("Museum Collection", "Speed and Light", "Night of Engines", "Design Studio"), titles);

        assertEquals("Turbo Engine", manager.findExhibit(107L).getTitle());
        // An unknown id and a null id both fall back to the same exhibit instead of returning
        // null.
        assertEquals("Steam Tricycle", manager.findExhibit(999L).getTitle());
        assertEquals("Steam Tricycle", manager.findExhibit(null).getTitle());
        assertEquals("Night of Engines", manager.findSectionForExhibit(107L).getTitle());
        // For an unknown id a section object still comes back, only without a title.
        assertNull(manager.findSectionForExhibit(999L).getTitle());

        Context context = RuntimeEnvironment.getApplication();
        assertEquals(Collections.singletonMap("Public transportation", "http://localhost:8765/transport.png"),
                manager.getTransportInfo(context, 3));
        // Only argument 3 yields the transport entry; 1 and 4 give an empty map rather than null.
        assertEquals(Collections.emptyMap(), manager.getTransportInfo(context, 1));
        assertEquals(Collections.emptyMap(), manager.getTransportInfo(context, 4));
    }

    @Test
    public void groupsExhibitsUnderHeaders() throws Exception {
        load();
        add("{\"system_id\": 8, \"title\": \"Loose Wheel\", \"rank\": 5, \"category_id\": 9, \"category_ids\": [3]}");

        // The ids include 8 from add and 999, which matches no exhibit. The expected list puts
        // exhibit 8 under an empty-titled header first, and counts Steam Tricycle twice.
        Exhibition section = new Gson().fromJson("{\"exhibits\": [8, 106, 102, 104, 999, 101]}", Exhibition.class);
        assertEquals(asList("# ", "Loose Wheel", "# First Floor", "Studio Sketchbook", "# Ground Floor", "Steam Tricycle",
                "Steam Tricycle", "Electric Prototype", "Six-Cylinder Engine"), titles(manager.getExhibitsForSection(section)));

        List<Exhibit> found = asList(manager.findExhibit(107L), manager.findExhibit(106L), manager.findExhibit(8L),
                manager.findExhibit(105L));
        // Here the headers are the section titles in upper case. The added exhibit 8 is among the
        // found exhibits but absent from the expected result.
        assertEquals(asList("# NIGHT OF ENGINES", "Turbo Engine", "# SPEED AND LIGHT", "Light Roadster", "Electric Prototype"),
                titles(manager.groupExhibitsBySection(found)));

        // Loose Wheel, added with category_ids [3], is not expected in category 3's grouped list.
        assertEquals(asList("# MUSEUM COLLECTION", "Racing Coupe", "# NIGHT OF ENGINES", "Turbo Engine", "# SPEED AND LIGHT",
                "Light Roadster"), titles(manager.getExhibitsByCategory(3)));
    }

    @Test
    public void nearbyExhibitsMatchTheDecadesTagsExceptAll() throws Exception {
        load();
        add("{\"system_id\": 8, \"title\": \"Zeppelin\", \"tag_names\": [\"1970\"], \"category_ids\": []}");
        add("{\"system_id\": 9, \"title\": \"Anniversary\", \"tag_names\": [\"1971\", \"ALL\"], \"category_ids\": []}");
        // The 1970 search is expected to include Zeppelin by its tag and to leave out the exhibit
        // whose tags include ALL.
        assertEquals(asList("Zeppelin", "Light Roadster", "Turbo Engine"), titles(manager.getNearbyExhibits(1970L)));
    }

    private void load() throws Exception {
        AppRunner.startApp();
        manager = ContentManager.getInstance();
    }

    private void add(String json) {
        // Adds to the list the manager itself holds, so later look-ups see the new exhibit.
        manager.getContent().getExhibits().add(new Gson().fromJson(json, Exhibit.class));
    }

    /** The exhibits' titles, a group header's marked with "# ". */
    private static List<String> titles(List<Exhibit> exhibits) {
        List<String> titles = new ArrayList<>();
        for (Exhibit exhibit : exhibits) {
            titles.add(exhibit.isGroupHeader() ? "# " + exhibit.getTitle() : exhibit.getTitle());
        }
        return titles;
    }
}
