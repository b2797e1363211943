/*
 * Shows one exhibit's detail screen: a collapsing header with a swipeable image pager, description
 * tabs, location and dates text, and share and listen buttons. The exhibit is looked up by the id
 * in the fragment arguments in onCreate, and again in onCreateView if it was dropped. onCreateView
 * then calls updateContent(null), which leads into setExhibit, and setExhibit runs the setup steps
 * in a fixed order. While registered on the event bus (from onStart until onDestroyView), each
 * ContentLoadedEvent looks the exhibit up again and rebinds, or removes the screen when the
 * exhibit no longer exists. onDestroyView clears the exhibit and the view references, so the setup
 * methods work only between onCreateView and onDestroyView.
 */
package app.exhibit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.ui.activity.ImageGalleryActivity;
import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.ui.custom.CircleIndicator;
import com.torvatec.museum.ui.custom.ImageViewPager;
import com.torvatec.museum.ui.fragment.MapFragment;
import com.torvatec.museum.us.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import analytics.ExhibitViewEvent;
import analytics.ListenEvent;
import analytics.ShareEvent;
import app.content.ContentManager;
import app.exhibition.Exhibit;
import app.museum.DurationFormatter;
import app.museum.Environment;
import app.museum.FragmentNav;
import androidx.core.content.ContextCompat;
import org.greenrobot.eventbus.Subscribe;
import events.ContentLoadedEvent;
import exhibit.audiolist.ExhibitDescriptionPagerAdapter;
import exhibit.audiolist.HeaderImagePagerAdapter;
import logging.Logger;
import tabs.ExhibitTabListener;
import analytics.AnalyticsTracker;
import analytics.PlaybackEventBus;
import androidx.core.view.ViewCompat;

/**
 * Hosted by MainActivity: several paths cast getActivity() to it and call its player and adapter
 * methods.
 */
public class ExhibitDetailFragment extends Fragment {
    /**
     * Set in onCreate and onCreateView, replaced on each content reload in updateContent, and
     * cleared in onDestroyView.
     */
    private Exhibit exhibit;
    private TextView toolbarTitle;
    private CollapsingToolbarLayout collapsingToolbar;
    private View rootView;
    private TextView titleText;
    private TextView exhibitionTitle;
    private TextView blueLocationText;
    private TextView locationText;
    private ViewPager bottomPager;
    private HeaderImagePagerAdapter topPagerAdapter;
    private ImageViewPager topPager;
    /**
     * Tells setupTopPager whether topPager already has an adapter; onDestroyView resets it so a
     * re-created pager gets a new one.
     */
    private boolean topAdapterCreated;
    private TabLayout tabs;
    private RelativeLayout slidingToolbar;
    private Animation titleAnimation;
    /**
     * Remembers whether the small toolbar title is showing, so the title animation starts once per
     * collapse instead of on every offset callback.
     */
    private boolean titleShown;
    private ImageView shareButton;
    private TextView datesLabel;
    private CircleIndicator pageIndicator;

    /**
     * Guards against registering twice on the event bus; set in onStart and cleared in
     * onDestroyView.
     */
    private boolean registered;
    /**
     * True only when updateContent ran with a null event, which is the initial bind from
     * onCreateView; it enables the listen button bounce.
     */
    private boolean shouldAnimateListen;
    /**
     * Kept so that the next bindAppBarListener can remove the listener it adds before adding a new
     * one.
     */
    private AppBarLayout.OnOffsetChangedListener offsetListener;

    /**
     * AppBarLayout reports verticalOffset as 0 when fully expanded and as more negative values the
     * further it collapses; backButton and statusHeight are captured when the listener is bound.
     */
    private void updateToolbarOffset(ImageView backButton, int statusHeight, AppBarLayout appBarLayout, int verticalOffset) {
        if (collapsingToolbar != null) {
            //Switches the toolbar and button backgrounds depending on how far the toolbar has collapsed.
            if (collapsingToolbar.getHeight() + verticalOffset <= statusHeight) {
                // Example: with a toolbar 600 high and statusHeight 100, an offset of -500 leaves
                // 600 - 500 = 100, which is <= 100, so the bar turns blue and the buttons use
                // white ripples.
                slidingToolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.museumBlue));
                backButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.white_ripple));
                shareButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.white_ripple));
            } else {
                slidingToolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                backButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.blue_ripple));
                shareButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.blue_ripple));
            }

            //When moving to a collapsed state this lowers the opacity of the layout.
            float percent = (float)verticalOffset / (collapsingToolbar.getHeight() - statusHeight);
            // percent runs from 0 when expanded to -1 at the status height. Example: with 600 and
            // 100, an offset of -250 gives -250 / 500 = -0.5 and an alpha of 0.5. It reaches 0 at
            // -500.
            datesLabel.setAlpha(1 + percent);
            pageIndicator.setAlpha(1 + percent);

            //When collapsed this shows the small title otherwise it hides it.
            boolean isCollapsed = Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange();
            if (isCollapsed) {
                if (!titleShown) {
                    toolbarTitle.setVisibility(View.VISIBLE);
                    toolbarTitle.startAnimation(titleAnimation);
                    titleShown = true;
                }
            } else {
                if (titleShown) {
                    toolbarTitle.setVisibility(View.INVISIBLE);
                    toolbarTitle.clearAnimation();
                    titleShown = false;
                }
            }
        }
    }

    /**
     * Back navigation is left to the activity's own back handling.
     */
    private void onBackClicked(View view) {
        getActivity().onBackPressed();
    }

    /**
     * Target of the offset lambda built in bindAppBarListener; it only forwards to
     * updateToolbarOffset.
     */
    private void onAppBarOffsetChanged(ImageView backButton, int statusHeight, AppBarLayout appBarLayout, int verticalOffset) {
        updateToolbarOffset(backButton, statusHeight, appBarLayout, verticalOffset);
    }

    /**
     * Returns false so the touch is not consumed, so the pager still gets the event and can swipe
     * while the detector watches for single taps.
     */
    private static boolean forwardTouchEvent(GestureDetector detector, View view, MotionEvent event) {
        detector.onTouchEvent(event);
        return false;
    }

    private void onListenClicked(View view) {
        startListening();
    }

    /**
     * A null exhibit leads to no tracking and no share, and a missing activity skips only the
     * share call.
     */
    private void onShareClicked(View view) {
        ContentManager contentManager = ContentManager.getInstance();

        // Click handling is turned off before sharing so further taps do not start another share;
        // enableShare turns it back on.
        view.setClickable(false);
        if (exhibit != null) {
            ShareEvent shareEvent = new ShareEvent(exhibit.getName());
            AnalyticsTracker.INSTANCE.track(shareEvent);
            if (getActivity() != null) {
                contentManager.shareExhibit(getActivity(), exhibit, 0);
            }
        }
    }

    /**
     * exhibitId must not be null, because it is unboxed into the bundle under "exhibit", which onCreate
     * reads back.
     */
    public static ExhibitDetailFragment newInstance(Long exhibitId) {
        ExhibitDetailFragment fragment = new ExhibitDetailFragment();
        Bundle args = new Bundle();
        args.putLong("exhibit", exhibitId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Does nothing when this exhibit is already the selected one. Otherwise it tracks a listen
     * event with the exhibit name and audio guide code, then gives the button the grey, flat look
     * that setupListenButton uses for the selected exhibit. It then asks MainActivity to show the
     * exhibit, refresh its recycler adapters and bounce the mini player.
     */
    private void startListening() {
        FloatingActionButton listenButton = rootView.findViewById(R.id.exhibit_detail_listen);
        if (!ContentManager.getInstance().getSelectedExhibitId().equals(exhibit.getId())) {
            ListenEvent listenEvent = new ListenEvent();
            listenEvent.getParams().put("AudioGuideName", exhibit.getName());
            listenEvent.getParams().put("AudioGuideCode", Integer.toString(exhibit.getAudioGuideCode()));
            AnalyticsTracker.INSTANCE.track(listenEvent);

            MainActivity mainActivity = (MainActivity) getActivity();

            // The secondary category is set before MainActivity.showExhibit runs.
            ContentManager.getInstance().setSecondaryCategory(exhibit.getCategoryId());
            listenButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.grey_1)));
            listenButton.setElevation(0);
            mainActivity.showExhibit(exhibit, true, true);
            mainActivity.refreshRecyclerAdapters();
            mainActivity.animateMiniPlayerBounce();
        }
    }

    /**
     * Runs on every bind. The lambda captures the back button and status height from this bind.
     */
    private void bindAppBarListener() {
        titleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.exhibit_title_animation);
        slidingToolbar = rootView.findViewById(R.id.exhibit_detail_sliding_toolbar);
        ImageView backButton = rootView.findViewById(R.id.exhibit_detail_back);

        // The sliding toolbar's minimum height is the threshold that updateToolbarOffset compares
        // the visible collapsing toolbar height against.
        int statusHeight = ViewCompat.getMinimumHeight(slidingToolbar);
        AppBarLayout appBarLayout = rootView.findViewById(R.id.exhibit_detail_sliding_appbar);
        // Every bind replaces the listener of the bind before.
        appBarLayout.removeOnOffsetChangedListener(offsetListener);
        offsetListener = (barLayout, verticalOffset) -> onAppBarOffsetChanged(backButton, statusHeight, barLayout, verticalOffset);
        appBarLayout.addOnOffsetChangedListener(offsetListener);
    }

    /**
     * If either the dates or the years text equals the "all" string, the replacement text is
     * shown. Otherwise the dates text is shown as it is.
     */
    private void updateDatesLabel() {
        String dates = exhibit.getDates();
        if (TextUtils.equals(dates, getString(R.string.all))
                || TextUtils.equals(exhibit.getYears(), getString(R.string.all))) {
            datesLabel.setText(getResources().getString(R.string.all_replacement));
        } else {
            datesLabel.setText(dates);
        }
    }

    private void setupTabs() {
        // A new description adapter is created on every bind, so reloaded content replaces the tab
        // pages, and the listeners of the bind before go.
        bottomPager.clearOnPageChangeListeners();
        // Both listener lists are cleared before the calls below add new ones, so repeated binds
        // do not pile up listeners.
        tabs.clearOnTabSelectedListeners();
        bottomPager.setAdapter(new ExhibitDescriptionPagerAdapter(getActivity(), exhibit));
        bottomPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        // setupWithViewPager builds the tabs from the new adapter's pages.
        tabs.setupWithViewPager(bottomPager);
        tabs.setTabTextColors(ContextCompat.getColor(getActivity(), android.R.color.black), ContextCompat.getColor(getActivity(), R.color.museumBlue));
        // ExhibitTabListener is added after setupWithViewPager so that the clear call above does
        // not remove it.
        ExhibitTabListener listener = new ExhibitTabListener(bottomPager);
        listener.setExhibit(exhibit);
        tabs.addOnTabSelectedListener(listener);
    }

    /**
     * Called on every bind. After the first bind the existing adapter only receives the new image
     * ids, so the pager and the indicator attached to it are kept.
     */
    private void setupTopPager() {
        //For first creating the exhibit detail this setups the pager with a new adapter and the indicator that will
        //sync list the pager with the pager's current page.
        if (!topAdapterCreated) {
            topPagerAdapter = new HeaderImagePagerAdapter(getActivity(), exhibit.getImageIds());
            topPager.setAdapter(topPagerAdapter);

            pageIndicator.setViewPager(topPager);
            topAdapterCreated = true;
        } else {
            topPagerAdapter.setImageIds(exhibit.getImageIds());
        }

        //Hides the indicator when not needed.
        if (exhibit.getImages().size() <= 1) {
            pageIndicator.setVisibility(View.INVISIBLE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
        }

        // A new detector and touch listener are installed on every bind, and each replaces the one
        // before.
        setupGestureDetector();
    }

    /**
     * onSingleTapConfirmed fires only when the tap is not the first half of a double tap, so only
     * single taps open the gallery.
     */
    private void setupGestureDetector() {
        GestureDetector detector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                try {
                    // findViewWithTag returns null when no page view carries the current position
                    // as its tag, and the NullPointerException that follows is caught and logged
                    // here instead of crashing.
                    openImageGallery();
                } catch (NullPointerException error) {
                    Logger.error(error);
                }

                return false;
            }
        });

        //Captures views top level touches to help with handling click events for viewpager
        topPager.setOnTouchListener((view, event) -> forwardTouchEvent(detector, view, event));
    }

    /**
     * The exhibition line is the name of the section holding the exhibit, passed through
     * DurationFormatter. The location line puts the audio guide code into the label string
     * resource.
     */
    private void bindDetails() {
        String title = exhibit.getTitle();

        titleText.setText(title);
        exhibitionTitle.setText(DurationFormatter.format(ContentManager.getInstance().getSectionName(exhibit.getId())));
        blueLocationText.setText(ContentManager.getInstance().getCategoryName(exhibit.getCategoryId()));
        locationText.setText(getResources().getString(R.string.exhibit_detail_location_label, exhibit.getAudioGuideCode()));
    }

    /**
     * The button colour shows whether this exhibit is the one whose audio is selected. The click
     * listener is set again on every bind.
     */
    private void setupListenButton() {
        FloatingActionButton listenButton = rootView.findViewById(R.id.exhibit_detail_listen);
        //If it is the exhibit with active audio it shows a gray button, otherwise a blue one.
        if (ContentManager.getInstance().getSelectedExhibitId().equals(exhibit.getId())) {
            listenButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.grey_1)));
            listenButton.setElevation(0);
        } else {
            listenButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark)));
        }

        //Send the exhibit to audio player when clicked.
        listenButton.setOnClickListener(this::onListenClicked);

        //Performs a bounce animation on loading a new page only.
        if (shouldAnimateListen) {
            if (!ContentManager.getInstance().getSelectedExhibitId().equals(exhibit.getId())) {
                //To prepare listen button for the bounce animation.
                listenButton.hide();
                // Scale and alpha start at zero so that the later show() animates the button in
                // from nothing.
                listenButton.setScaleX(0);
                listenButton.setScaleY(0);
                listenButton.setAlpha(0);

                //To allow view to be measured before the animation starts.
                listenButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removes itself first so that it runs only once and not before every
                        // frame.
                        listenButton.getViewTreeObserver().removeOnPreDrawListener(this);

                        // show() is posted with a 500 ms delay. Returning true lets the current
                        // frame draw.
                        listenButton.postDelayed(listenButton::show, 500);

                        return true;
                    }
                });
            }
        }
    }

    /**
     * If the activity has no map fragment under that id, nothing happens. Otherwise it is handed
     * this screen's location layout.
     */
    private void updateMap() {
        //Updates map.
        MapFragment mapFragment = (MapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_map_main);
        if (mapFragment != null) {
            mapFragment.initMapHelper(rootView.findViewById(R.id.layout_location));
        }
    }

    /**
     * A marquee scrolls only on a single-line TextView that is selected. A repeat limit of -1
     * makes it repeat indefinitely.
     */
    private void setupMarqueeTitle() {
        //Sets up showing small title in smaller marquee.
        toolbarTitle.setText(DurationFormatter.format(exhibit.getName()));
        toolbarTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        toolbarTitle.setSingleLine(true);
        toolbarTitle.setMarqueeRepeatLimit(-1);
        toolbarTitle.setSelected(true);
    }

    /**
     * Reads exhibitionTitle's text, so bindDetails must run first, as it does in setExhibit. A set
     * suppression flag skips one tracking call and is then cleared. Tracking is also skipped while
     * the find fragment is visible.
     */
    private void trackExhibitView() {
        //Tracks the exhibit view unless tracking was suppressed, in which case the suppression is cleared.
        if (!PlaybackEventBus.INSTANCE.isViewTrackingSuppressed()) {
            if (!FragmentNav.isFindFragmentVisible(getContext())) {
                ExhibitViewEvent exhibitViewEvent = new ExhibitViewEvent();
                exhibitViewEvent.getParams().put("ExhibitName", exhibit.getName());
                exhibitViewEvent.getParams().put("ExhibitionName", exhibitionTitle.getText());
                exhibitViewEvent.getParams().put("AudioGuideCode", exhibit.getAudioGuideCode());
                AnalyticsTracker.INSTANCE.track(exhibitViewEvent);
            }
        } else {
            PlaybackEventBus.INSTANCE.setViewTrackingSuppressed(false);
        }
    }

    /**
     * The share button's visibility is changed only when the environment hides sharing.
     */
    private void setupShareButton() {
        shareButton.setOnClickListener(this::onShareClicked);
        if (Environment.instance.isShareHidden()) {
            shareButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The current page view is found by a tag equal to its position. The gallery opens only when
     * the page's image view has a tag stored under its own id.
     */
    private void openImageGallery() {
        View currentView = topPager.findViewWithTag(topPager.getCurrentItem());
        View exhibitImage = currentView.findViewById(R.id.image);

        if (exhibitImage.getTag(exhibitImage.getId()) != null) {
            Intent galleryIntent = new Intent(getActivity(), ImageGalleryActivity.class);
            // The gallery receives the selected position, the exhibit content type and the exhibit
            // id.
            galleryIntent.putExtra("com.torvatec.museum.gallery.image.selected", topPager.getCurrentItem());
            galleryIntent.putExtra("com.torvatec.museum.gallery.image.type", ImageGalleryActivity.CONTENT_GALLERY);
            galleryIntent.putExtra("com.torvatec.museum.gallery.image.system.id", exhibit.getId());
            startActivity(galleryIntent);
        }
    }

    /**
     * Registers with the event bus at most once. onDestroyView unregisters and resets the flag.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!registered) {
            MuseumApplication.eventBus.register(this);
            registered = true;
        }
    }

    /**
     * Re-enables the share button, which is disabled when it is clicked.
    */
    public void enableShare() {
        // Uses shareButton, so it must be called while the view exists.
        shareButton.setClickable(true);
    }

    @SuppressLint("NewApi")
    public void setExhibit(Exhibit exhibit) {
        this.exhibit = exhibit;
        if (this.exhibit != null) {
            // The primary category is set before any of the setup steps run.
            ContentManager.getInstance().setPrimaryCategory(this.exhibit.getCategoryId());

            setupTopPager();
            setupShareButton();
            setupMarqueeTitle();
            bindDetails();
            setupTabs();
            updateDatesLabel();
            bindAppBarListener();
            setupListenButton();
            updateMap();
            trackExhibitView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getLong returns 0 when the key is missing, so an exhibit id of 0 is looked up in
        // that case.
        Bundle args = getArguments();
        Long exhibitId = args.getLong("exhibit");
        exhibit = ContentManager.getInstance().findExhibit(exhibitId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exhibit_detail, container, false);

        //Assigns the returned view to local variables from XML.
        titleText = rootView.findViewById(R.id.exhibit_title);
        toolbarTitle = rootView.findViewById(R.id.exhibit_title_toolbar);
        topPager = rootView.findViewById(R.id.exhibit_detail_top_viewpager);
        exhibitionTitle = rootView.findViewById(R.id.exhibition_title);
        blueLocationText = rootView.findViewById(R.id.blue_location);
        locationText = rootView.findViewById(R.id.exhibit_location);
        bottomPager = rootView.findViewById(R.id.exhibit_detail_bottom_viewpager);
        tabs = rootView.findViewById(R.id.exhibit_detail_tabs);
        shareButton = rootView.findViewById(R.id.share_button);

        //Attaches the onClickListeners.
        ImageView backButton = rootView.findViewById(R.id.exhibit_detail_back);
        backButton.setOnClickListener(this::onBackClicked);

        //Sets the text appearances for collapsing title.
        collapsingToolbar = rootView.findViewById(R.id.exhibit_detail_sliding_collapse_toolbar);
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbar.setExpandedTitleGravity(Gravity.BOTTOM);

        datesLabel = rootView.findViewById(R.id.exhibitDetailsDatesLabel);
        pageIndicator = rootView.findViewById(R.id.exhibit_detail_top_viewpager_indicator);

        //Binds data based on the bundle. onDestroyView drops the exhibit, so a view re-created from
        //the back stack looks it up again.
        if (exhibit == null) {
            // Looks the exhibit up again because onDestroyView cleared it.
            exhibit = ContentManager.getInstance().findExhibit(getArguments().getLong("exhibit"));
        }
        // A null event marks the initial bind: it skips the reload and removal checks in
        // updateContent and enables the listen button bounce.
        updateContent(null);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //Clears the references to the data and views.
        exhibit = null;
        toolbarTitle = null;
        collapsingToolbar = null;

        titleText = null;
        exhibitionTitle = null;
        blueLocationText = null;
        locationText = null;

        if(bottomPager != null) {
            bottomPager.removeAllViews();
            bottomPager = null;
        }

        if(tabs != null) {
            tabs.removeAllViews();
            tabs = null;
        }

        topPagerAdapter = null;
        // Reset so that setupTopPager creates an adapter for the new pager when the view is
        // re-created.
        topAdapterCreated = false;
        topPager = null;
        slidingToolbar = null;
        titleAnimation = null;

        shareButton = null;
        datesLabel = null;

        if (pageIndicator != null) {
            pageIndicator.removeAllViews();
            pageIndicator = null;
        }

        if (rootView != null) {
            ((ViewGroup) rootView).removeAllViews();
            rootView = null;
        }

        // Unregistering here pairs with the guard in onStart, so a view re-created from the back
        // stack registers again on its next onStart.
        if (registered) {
            MuseumApplication.eventBus.unregister(this);
            registered = false;
        }
    }

    @Subscribe
    public void updateContent(ContentLoadedEvent contentLoadedEvent) {
        if (rootView != null) {
            //If loading images is set, don't refresh just return.
            ContentManager contentManager = ContentManager.getInstance();
            // While the showing-images flag is set, one refresh is skipped in full and the flag is
            // cleared.
            if (contentManager.isShowingImages()) {
                contentManager.setShowingImages(false);
            } else {
                // Example: onCreateView passes null, so shouldAnimateListen is true and the block
                // below is skipped. A bus event makes it false and the exhibit is reloaded.
                shouldAnimateListen = contentLoadedEvent == null;
                if (!shouldAnimateListen) {
                    //No entry was found regardless we can't continue.
                    if (exhibit == null) {
                        // The exhibit was never found, so the overlay flag is cleared and this
                        // screen is removed.
                        contentManager.setOverlayActive(false);
                        FragmentNav.removeFragment(getActivity(), this);
                        return;
                    }

                    //Reloads the exhibit from the updated content.
                    exhibit = ContentManager.getInstance().findExhibit(exhibit.getId());
                    // This is the exhibit selected in the player. If either it or this screen's
                    // exhibit is missing from the new content, the player panel is collapsed.
                    Exhibit playerOpenedExhibit = ContentManager.getInstance().findExhibit(contentManager.getSelectedExhibitId());

                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (exhibit == null || playerOpenedExhibit == null) {
                        //Collapses the player.
                        mainActivity.collapsePanel();

                        // Without an exhibit this screen has nothing to show, so the overlay flag
                        // is cleared and the fragment is removed before setExhibit can run.
                        if (exhibit == null) {
                            contentManager.setOverlayActive(false);
                            FragmentNav.removeFragment(getActivity(), this);
                            return;
                        }
                    }
                }

                // Rebinds every view with the exhibit that was found or reloaded.
                setExhibit(exhibit);
            }
        }
    }
}
