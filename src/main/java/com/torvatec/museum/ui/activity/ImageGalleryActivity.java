/*
 * Shows a full-screen, swipeable image gallery for one piece of content, chosen by two intent
 * extras: a content type and a numeric id. onCreate binds the views and calls updateContent once
 * directly. After onResume registers the activity on the application event bus, each
 * ContentLoadedEvent calls updateContent again. updateContent picks a loader by type; each loader
 * fills a shared list of image URLs and returns a title, and showContent then builds or refills
 * the pager adapter and sets the text.
 */
package com.torvatec.museum.ui.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.viewpager.widget.ViewPager;

import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.ui.custom.CircleIndicator;
import com.torvatec.museum.ui.custom.ImageGalleryViewPager;
import com.torvatec.museum.us.R;

import exhibit.audiolist.GalleryPagerAdapter;

import analytics.MediaViewEvent;
import analytics.ShareEvent;

import app.content.ContentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.exhibition.Tag;
import app.exhibition.Media;
import app.exhibition.Exhibit;
import app.exhibition.Exhibition;
import app.exhibition.Tour;

import org.greenrobot.eventbus.Subscribe;

import lifecycle.BusManager;

import app.ui.RefreshableActivity;

import events.ContentLoadedEvent;

import app.museum.DurationFormatter;

import app.museum.Environment;

import analytics.AnalyticsTracker;

public class ImageGalleryActivity extends Activity implements RefreshableActivity {

    /**
     * Created on the first showContent, then refilled in place unless it holds exactly one page.
     */
    private GalleryPagerAdapter adapter;

    private ImageGalleryViewPager viewPager;

    private CircleIndicator indicator;

    private Toolbar toolbar;

    private ContentManager repository;

    private TextView titleView;

    private TextView additionalInfoView;

    private ImageView shareButton;

    private LinearLayout descriptionLayout;

    /**
     * paused makes the next resume refresh content; adapterReady marks that the adapter exists;
     * registered tracks application-bus registration; shareDisabled and indicatorHidden hold
     * choices that rotation to portrait must keep.
     */
    private boolean paused, adapterReady, registered, shareDisabled, indicatorHidden;

    // Slides the toolbar up and the indicator and description out of view
    public void hideOverlay() {
        toolbar.animate().translationY(-toolbar.getHeight());
        // Offsets are multiples of other views' heights, e.g. a 40px title moves the indicator
        // down 320px.
        indicator.animate().translationY(titleView.getHeight() * 8);
        descriptionLayout.animate().translationY(indicator.getHeight() * 8);
    }

    /**
     * Returns all three overlay views to their layout positions; it runs on every page change and
     * on rotation to portrait.
     */
    public void showOverlay() {
        toolbar.animate().translationY(0.0F);
        indicator.animate().translationY(0.0F);
        descriptionLayout.animate().translationY(0.0F);
    }

    @Override
    public void refresh() {
        // Lets the share button be tapped again after onShareClicked made it unclickable.
        shareButton.setClickable(true);
    }

    @Override
    public void onBackPressed() {
        // Flags the repository before leaving; the toolbar back view also routes here through
        // onBackClicked.
        repository.setShowingImages(true);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the toolbar and indicator; portrait brings them back with the overlay
        // reset.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                toolbar.setVisibility(View.GONE);
                indicator.setVisibility(View.GONE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                toolbar.setVisibility(View.VISIBLE);
                // Portrait restores only what earlier code allowed: share stays invisible when
                // disabled, and the indicator returns only if showContent did not hide it.
                if (shareDisabled) shareButton.setVisibility(View.INVISIBLE);
                if (!indicatorHidden) indicator.setVisibility(View.VISIBLE);
                showOverlay();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, so these calls must keep
        // this order.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.image_gallery);

        toolbar = findViewById(R.id.toolbar);
        findViewById(R.id.back).setOnClickListener(this::onBackClicked);

        shareButton = findViewById(R.id.share_button);
        // Share is off if either the caller's extra or the environment's global setting asks for
        // it.
        shareDisabled = getIntent().getBooleanExtra(EXTRA_SHARE_BUTTON_DISABLED, false);
        if (Environment.instance.isShareHidden()) {
            shareDisabled = true;
        }

        if (shareDisabled) {
            shareButton.setVisibility(View.INVISIBLE);
        }

        viewPager = findViewById(R.id.pager);
        descriptionLayout = findViewById(R.id.description_layout);

        titleView = findViewById(R.id.txtTitle);
        additionalInfoView = findViewById(R.id.txtAdditionalInfo);

        indicator = findViewById(R.id.indicator);
        repository = ContentManager.getInstance();
        // The first load runs directly with a null event, before onResume registers for bus
        // deliveries.
        updateContent(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the view and manager references, and unregisters from the application bus only if
        // onResume registered, keeping the two calls paired.
        toolbar = null;

        indicator.removeAllViews();
        indicator = null;

        shareButton = null;

        viewPager.removeAllViews();
        viewPager = null;

        titleView = null;
        additionalInfoView = null;
        descriptionLayout = null;

        repository = null;

        adapter = null;

        if (registered) {
            MuseumApplication.eventBus.unregister(this);
            registered = false;
        }
        paused = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // paused starts false, so the first resume skips refreshContent; only a resume that
        // follows onPause reloads content.
        if (paused) {
            repository.refreshContent();
            paused = false;
        }

        if (!registered) {
            MuseumApplication.eventBus.register(this);
            registered = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This BusManager registration follows onStart/onStop and happens only while that bus is
        // enabled; it is separate from the application bus that delivers ContentLoadedEvent.
        if (BusManager.getInstance().isEnabled()) {
            BusManager.getInstance().register(this);
        }
    }

    @Override protected void onStop() {
        if (BusManager.getInstance().isEnabled()) {
            BusManager.getInstance().unregister();
        }
        super.onStop();
    }

    /**
     * The event itself is never read; every call rebuilds from the intent extras EXTRA_TYPE and
     * EXTRA_SYSTEM_ID.
     */
    @Subscribe
    public void updateContent(ContentLoadedEvent event) {
        String title = "", additionalInfo = "";
        int type = getIntent().getIntExtra(EXTRA_TYPE, CONTENT_INVALID),
                selectedItem = 0;

        long systemId = getIntent().getLongExtra(EXTRA_SYSTEM_ID, 0L);

        List<String> imageUrls = new ArrayList<>();

        switch (type) {
            case CONTENT_DATE:
                // For dates the id is the value itself: id 1987 becomes selectedItem 1987 and
                // fills the header title, and no image URL is added.
                selectedItem = (int) systemId;
    
                title = String.format(getString(R.string.datesHeaderTitle), String.valueOf(selectedItem));
                
                shareButton.setVisibility(View.GONE);
                
                break;
            case CONTENT_GALLERY:
                Pair<String, String> content = loadGalleryInfo(imageUrls);
                title = content.first;
                additionalInfo = content.second;
                break;
            case CONTENT_TAG:
                title = loadTagInfo(imageUrls);
                break;
            case CONTENT_SECTION:
                title = loadSectionInfo(imageUrls);
                break;
            case CONTENT_MAP:
                title = loadMapInfo(imageUrls);
                break;
            case CONTENT_TOUR:
                // A missing tour finishes and returns at once; otherwise its own URL list replaces
                // the empty one.
                Tour tour = repository.findTour(systemId);
                if (tour == null) {
                    finish();
                    return;
                }
                title = tour.getTitle();
                additionalInfo = DurationFormatter.format(tour.getDurationMinutes(), tour.getDurationHours());

                imageUrls = tour.getImageUrls();

                shareButton.setVisibility(View.GONE);
                break;
            default:
                // An unknown type, including the CONTENT_INVALID default, finishes; title stays
                // empty, so nothing is shown.
                finish();

        }

        // Loaders that call finish return an empty title, and this check keeps showContent from
        // running for them.
        if (!"".equals(title)) {
            showContent(title, additionalInfo, selectedItem, imageUrls);
        }
    }

    private void bindShareButton(Exhibit exhibit, int position) {
        // The listener captures the exhibit and page index, so rebinding on each page change makes
        // a share send the visible page.
        shareButton.setOnClickListener(view -> onShareClicked(exhibit, position, view));
    }

    private String loadTagInfo(List<String> imageUrls) {
        // Adds the tag's single image and hides share; an unknown id finishes and returns an empty
        // title.
        long systemId = getIntent().getLongExtra(EXTRA_SYSTEM_ID, 0L);

        Tag tag = repository.findTag(systemId);
        if (tag == null) {
            finish();
            return "";
        }

        imageUrls.add(tag.getImageUrl());

        shareButton.setVisibility(View.GONE);

        return tag.getTitle();
    }

    private Pair<String, String> loadGalleryInfo(List<String> imageUrls) {
        long systemId = getIntent().getLongExtra(EXTRA_SYSTEM_ID, 0L);

        Exhibit exhibit = repository.findExhibit(systemId);

        if (exhibit == null) {
            finish();
            return new Pair<>("", "");
        }

        // One URL per media item in the exhibit's media order, so pager positions match the
        // indices passed to the share listener.
        for (Media media : exhibit.getMedia()) {
            imageUrls.add(media.getUrl());
        }

        shareButton = findViewById(R.id.share_button);

        bindShareButton(exhibit, 0);

        // Each page change brings the overlay back, re-enables share and rebinds it, e.g. swiping
        // to the third image shares position 2.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int selectedItem) {
                showOverlay();
                shareButton.setClickable(true);
                bindShareButton(exhibit, selectedItem);
            }
        });

        // The title goes to the main text and the repository's description of the exhibit to the
        // additional info line.
        return new Pair<>(exhibit.getTitle(), repository.describeExhibit(exhibit));
    }

    private String loadMapInfo(List<String> imageUrls) {
        long systemId = getIntent().getLongExtra(EXTRA_SYSTEM_ID, 0L);

        // The id is narrowed to int and used as the transport type.
        int typeId = (int) systemId;
        Map<String, String> transportInfo = repository.getTransportInfo(this, typeId);
        if (transportInfo.isEmpty()) {
            finish();
            return "";
        }

        // Only the first map entry is used: its value becomes the single image URL and its key the
        // title.
        imageUrls.add(transportInfo.values().iterator().next());

        shareButton.setVisibility(View.GONE);
        return transportInfo.keySet().iterator().next();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onShareClicked(Exhibit exhibit, int selectedItem, View v) {
        ContentManager contentManager = ContentManager.getInstance();
        // Tracks the share under the exhibit's tracking name before handing off to the content
        // manager.
        AnalyticsTracker.INSTANCE.track(new ShareEvent(exhibit.getTrackingName()));
        // The button stays unclickable until refresh, so a second tap cannot start another
        // share while one runs.
        v.setClickable(false);
        contentManager.shareExhibit(this, exhibit, selectedItem);
    }

    private String loadSectionInfo(List<String> imageUrls) {
        long systemId = getIntent().getLongExtra(EXTRA_SYSTEM_ID, 0L);

        // A missing section finishes with an empty title; otherwise its content image is the
        // single page.
        Exhibition exhibition = repository.findSection(systemId);
        if (exhibition == null) {
            this.finish();
            return "";
        }
        imageUrls.add(exhibition.getContentImage());
        shareButton.setVisibility(View.GONE);
        return exhibition.getTitle();
    }

    private void showContent(String title, String additionalInfo, int selectedItem, List<String> imageUrls) {
        // Refill when an adapter exists with other than one page; otherwise build a new one. E.g.
        // the first call builds it, and a later update with five images calls setGalleryData.
        if (adapterReady && adapter.getCount() != 1) {
            adapter.setGalleryData(imageUrls, selectedItem);
        } else {
            adapter = new GalleryPagerAdapter(this, imageUrls, selectedItem);
            viewPager.setAdapter(adapter);
            indicator.setViewPager(viewPager);
            adapterReady = true;
            // The page shown at start comes from EXTRA_SELECTED, defaulting to 0. This is separate
            // from the selectedItem handed to the adapter. A content update keeps the user's page.
            viewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_SELECTED, 0));
        }

        MediaViewEvent gAnalyticsEvent = new MediaViewEvent();
        gAnalyticsEvent.getParams().put("ExhibitMediaName", title);
        AnalyticsTracker.INSTANCE.track(gAnalyticsEvent);

        // A single image or any nonzero selectedItem, as in the date case, hides the indicator,
        // and indicatorHidden keeps it hidden after rotation.
        if (imageUrls.size() == 1 || selectedItem != 0) {
            indicatorHidden = true;
            indicator.setVisibility(View.INVISIBLE);
        }

        // Both texts pass through the one-argument DurationFormatter.format before display.
        titleView.setText(DurationFormatter.format(title));
        additionalInfoView.setText(DurationFormatter.format(additionalInfo));
    }

    // Intent constants
    public static final String EXTRA_TYPE = "com.torvatec.museum.gallery.image.type";
    /**
     * Its meaning depends on EXTRA_TYPE: an entity id for tour, gallery, tag and section, a
     * transport type for map, and the shown value for date.
     */
    public static final String EXTRA_SYSTEM_ID = "com.torvatec.museum.gallery.image.system.id";
    public static final String EXTRA_SELECTED = "com.torvatec.museum.gallery.image.selected";
    public static final String EXTRA_SHARE_BUTTON_DISABLED = "com.torvatec.museum.gallery.image.share.button.disable";

    // Content types
    public static final int CONTENT_INVALID = -1;
    /**
     * Read from EXTRA_TYPE and dispatched in updateContent; any other value finishes the activity.
     */
    public static final int CONTENT_TOUR = 1;
    public static final int CONTENT_GALLERY = 2;
    public static final int CONTENT_SECTION = 3;
    public static final int CONTENT_MAP = 4;
    public static final int CONTENT_DATE = 5;
    public static final int CONTENT_TAG = 6;
}
