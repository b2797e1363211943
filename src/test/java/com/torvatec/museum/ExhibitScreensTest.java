/*
 * Drives the exhibition tabs, the exhibit detail, the image gallery and the sliding map through
 * the running app and compares what is shown with the sample content. Each test starts
 * MainActivity with no exhibit selected and acts through tap and back. Both helpers let the app
 * run while drawing the window, and the test then reads the screen back through visibleTexts or
 * textView. The static helpers back, start, tap, settle and textView are also used by
 * FindAndMoreTest.
 */
package com.torvatec.museum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.ui.activity.ImageGalleryActivity;
import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.us.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import app.content.ContentManager;
import app.exhibit.NewsListFragment;
import app.exhibition.ExhibitCardData;
import app.image.ExhibitCardView;
import app.museum.FragmentNav;
import app.settings.AudioPlayer;
import events.ContentLoadedEvent;

import static com.torvatec.museum.AppRunner.run;
import static com.torvatec.museum.AppRunner.visibleTexts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4, 5, 11 and 12: exhibition lists, exhibit detail, image gallery and map, from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ExhibitScreensTest {

    /**
     * JUnit runs this after every test, including one that fails.
     */
    @After
    public void stop() {
        AppRunner.stopServing();
    }

    @Test
    public void exhibitionListShowsSectionTagAndYearAndOpensExhibit() throws Exception {
        MainActivity main = start();
        ViewPager tabs = main.findViewById(R.id.viewpager);
        View container = main.findViewById(R.id.container);

        // Each exhibit row pairs a title with a line of the form number | floor - exhibition name
        // in capitals. Rows come grouped under floor headings, First Floor before Ground Floor
        // here, after the header texts.
        tap(textView(tabs, "Museum Collection"));
        assertEquals(asList("MUSEUM COLLECTION", "MUSEUM COLLECTION", "Permanent exhibition",
                "The permanent collection: the first vehicles, engines and racing cars of the museum.",
                "First Floor", "Racing Coupe", "3 | First Floor - MUSEUM COLLECTION",
                "Ground Floor", "Steam Tricycle", "1 | Ground Floor - MUSEUM COLLECTION",
                "Six-Cylinder Engine", "2 | Ground Floor - MUSEUM COLLECTION"), visibleTexts(container));
        back(main);

        // On the second tab, tapping Engines lists its exhibits grouped under their exhibition
        // names rather than their floors.
        tabs.setCurrentItem(1);
        run(1000);
        tap(textView(tabs, "Engines"));
        assertEquals(asList("Engines", "Engines", "MUSEUM COLLECTION", "Steam Tricycle",
                "1 | Ground Floor - MUSEUM COLLECTION", "Six-Cylinder Engine", "2 | Ground Floor - MUSEUM COLLECTION",
                "Racing Coupe", "3 | First Floor - MUSEUM COLLECTION", "NIGHT OF ENGINES", "Turbo Engine",
                "1 | Ground Floor - NIGHT OF ENGINES", "SPEED AND LIGHT", "Electric Prototype",
                "2 | Ground Floor - SPEED AND LIGHT"), visibleTexts(container));
        back(main);

        tabs.setCurrentItem(2);
        run(1000);
        // Year cards carry a Long tag, so 1970L must be passed and not the int 1970. Rebinding the
        // whole list must leave the first digit's top margin as it was, which catches a margin
        // that grows on each bind.
        View year = tabs.findViewWithTag(1970L);
        int margin = ((ViewGroup.MarginLayoutParams) year.findViewById(R.id.digitOne).getLayoutParams()).topMargin;
        ((RecyclerView) year.getParent()).getAdapter().notifyDataSetChanged();
        run(500);
        year = tabs.findViewWithTag(1970L);
        assertEquals(margin, ((ViewGroup.MarginLayoutParams) year.findViewById(R.id.digitOne).getLayoutParams()).topMargin);
        tap(year);
        // The decade list mixes exhibitions: Light Roadster from SPEED AND LIGHT and Turbo Engine
        // from NIGHT OF ENGINES.
        assertEquals(asList("The 1970s", "The 1970s", "Light Roadster", "1 | First Floor - SPEED AND LIGHT",
                "Turbo Engine", "1 | Ground Floor - NIGHT OF ENGINES"), visibleTexts(container));

        tap(textView(container, "Turbo Engine"));
        assertEquals("Turbo Engine", ((TextView) container.findViewById(R.id.exhibit_title)).getText().toString());

        // One card view is bound twice: first with the fifth argument true and a description, then
        // with it false and empty texts. This checks that the extra layout goes back to GONE when
        // the view is reused.
        ExhibitCardView card = new ExhibitCardView(main);
        card.setData(new ExhibitCardData("Museum Collection", null, "Permanent exhibition", "", true, 0, 0));
        card.setData(new ExhibitCardData("Engines", null, "", "", false, 0, 1));
        assertEquals(View.GONE, card.findViewById(R.id.layoutExtra).getVisibility());
    }

    @Test
    public void exhibitDetailShowsExhibitListensOpensGalleryAndMap() throws Exception {
        MainActivity main = start();
        View container = main.findViewById(R.id.container);
        tap(textView(main.findViewById(R.id.viewpager), "Museum Collection"));
        tap(textView(container, "Racing Coupe"));

        List<String> shown = visibleTexts(container);
        // containsAll is used instead of equality because the detail page shows more texts than
        // these. On failure, the message prints everything that was shown.
        assertTrue(shown.toString(), shown.containsAll(asList("1956", "Racing Coupe", "MUSEUM COLLECTION", "First Floor",
                "Audio guide code 103", "Description", "Transcript", "A light racing coupe. It won its class three times.")));
        ViewGroup indicator = container.findViewById(R.id.exhibit_detail_top_viewpager_indicator);
        assertTrue(indicator.isShown());
        // The image indicator must be shown and hold exactly two children.
        assertEquals(2, indicator.getChildCount());

        tap(container.findViewById(R.id.exhibit_detail_listen));
        // The listen button selects exhibit 103 and starts playback. The mini player's title is
        // trimmed before it is compared.
        assertEquals(Long.valueOf(103), ContentManager.getInstance().getSelectedExhibitId());
        assertTrue(AudioPlayer.getInstance().isPlaying());
        assertEquals("Racing Coupe", ((TextView) main.findViewById(R.id.mini_player_audio_title)).getText().toString().trim());

        View pager = container.findViewById(R.id.exhibit_detail_top_viewpager);
        // A down and an up at the same point, 50 ms apart, reach the top pager as a tap. The tap
        // must start the gallery with type 2 and exhibit id 103.
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        run(1000);
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, gallery.getIntExtra(ImageGalleryActivity.EXTRA_TYPE, 0));
        assertEquals(103L, gallery.getLongExtra(ImageGalleryActivity.EXTRA_SYSTEM_ID, 0));

        // The map's view is looked up once, and isShown tells whether the location tap revealed
        // it. Back hides the map again and leaves the detail in place.
        View map = main.getSupportFragmentManager().findFragmentById(R.id.fragment_map_main).getView();
        tap(container.findViewById(R.id.layout_location));
        assertTrue(map.isShown());
        back(main);
        assertFalse(map.isShown());
        assertTrue(visibleTexts(container).contains("Audio guide code 103"));

        // Away to another screen and back: the detail's view is made again from the back stack.
        FragmentNav.replaceFragment(main, R.id.container, NewsListFragment.newInstance(), "NewsFragment");
        run(1000);
        back(main);
        // Both the title and the audio code must return once the view is rebuilt from the back
        // stack.
        assertTrue(visibleTexts(container).containsAll(asList("Racing Coupe", "Audio guide code 103")));
    }

    @Test
    public void galleryShowsEachTypeTheScreensSend() throws Exception {
        start();
        // Each call gives the type and id sent in the Intent, followed by the expected title,
        // extra line and page count. Types 3 to 6 expect one page, so their indicator stays
        // hidden.
        assertGallery(1, 1, "The new hall opens", "1 h 30 min", 2);
        assertGallery(2, 101, "Steam Tricycle", "1 | Ground Floor - MUSEUM COLLECTION", 2);
        assertGallery(3, 0, "Museum Collection", "", 1);
        assertGallery(4, 3, "Public transportation", "", 1);
        assertGallery(5, 1970, "The 1970s", "", 1);
        assertGallery(6, 3, "Racing", "", 1);
        // Type 3 with id 99 finds nothing, and the gallery must then finish itself.
        assertTrue(gallery(3, 99).isFinishing());

        // The exhibit's image list is reversed in place and ContentLoadedEvent is posted. The
        // pager must then drop its old page view, so the page captured beforehand ends up with no
        // parent.
        View page = ((ViewPager) gallery(2, 101).findViewById(R.id.pager)).getChildAt(0);
        Collections.reverse(ContentManager.getInstance().findExhibit(101L).getImages());
        MuseumApplication.eventBus.post(new ContentLoadedEvent());
        run(500);
        assertNull(page.getParent());
    }

    @Test
    public void mapOpensFromPanelAndClosesWithCloseAndBack() throws Exception {
        MainActivity main = start();
        View map = main.getSupportFragmentManager().findFragmentById(R.id.sliding_app_fragment_map).getView();
        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        // Tapping the mini player expands the panel. The map's own close button leaves the panel
        // expanded, while a first back hides the map and only a second back collapses the panel.
        tap(main.findViewById(R.id.layout_miniplayer));
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());

        tap(main.findViewById(R.id.slidingpanel_map_button));
        assertTrue(map.isShown());
        tap(map.findViewById(R.id.map_close_button));
        assertFalse(map.isShown());
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());

        tap(main.findViewById(R.id.slidingpanel_map_button));
        assertTrue(map.isShown());
        back(main);
        assertFalse(map.isShown());
        back(main);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
    }

    private static ImageGalleryActivity gallery(int type, long id) throws Exception {
        // The gallery is launched directly with type and id extras, not from any screen, and is
        // given half a second to load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class)
                .putExtra(ImageGalleryActivity.EXTRA_TYPE, type).putExtra(ImageGalleryActivity.EXTRA_SYSTEM_ID, id);
        ImageGalleryActivity gallery = AppRunner.launch(intent);
        run(500);
        return gallery;
    }

    private static void assertGallery(int type, long id, String title, String info, int pages) throws Exception {
        // Checks the title, the extra line and the page count, that the indicator shows only when
        // there is more than one page, and that paging to index pages - 1 works. With one page
        // that index is 0.
        ImageGalleryActivity gallery = gallery(type, id);
        ViewPager pager = gallery.findViewById(R.id.pager);
        View indicator = gallery.findViewById(R.id.indicator);
        assertEquals(title, ((TextView) gallery.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(info, ((TextView) gallery.findViewById(R.id.txtAdditionalInfo)).getText().toString());
        assertEquals(pages, pager.getAdapter().getCount());
        assertEquals(pages > 1, indicator.isShown());
        pager.setCurrentItem(pages - 1);
        run(500);
        assertEquals(pages - 1, pager.getCurrentItem());
    }

    static void back(Activity activity) throws InterruptedException {
        // settle follows back so that fragment changes and panel movement are finished before the
        // next assertion.
        activity.onBackPressed();
        settle(activity.getWindow().getDecorView());
    }

    /** Starts the app as a fresh process would find it: no exhibit chosen yet. */
    static MainActivity start() throws Exception {
        // The ContentManager singleton holds the selected exhibit, which the listen button sets,
        // so it is reset before every start.
        ContentManager.getInstance().setSelectedExhibitId(null);
        return AppRunner.startApp();
    }

    /** Clicks the view, or the nearest ancestor that listens for clicks, and lets the app settle. */
    static void tap(View view) throws InterruptedException {
        // Texts usually carry no click listener themselves. The climb stops at the first view that
        // has one, or at the root, whose parent is not a View.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle(view.getRootView());
    }

    /** Runs the app on for a second, drawing the window so that sliding panels settle too. */
    static void settle(View root) throws InterruptedException {
        // Twenty rounds of 50 ms make one second. Only the draw pass matters, not the pixels, so a
        // fresh 1 by 1 bitmap is enough for each round.
        for (int i = 0; i < 20; i++) {
            run(50);
            root.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
    }

    /** The shown text view under root whose text is text. */
    static TextView textView(View root, String text) {
        // The search is depth-first, with children in index order, so the first match in layout
        // order wins. A hidden view is skipped together with all its children. Null is returned
        // when nothing matches, and tap then throws on it.
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root.isShown() && root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
