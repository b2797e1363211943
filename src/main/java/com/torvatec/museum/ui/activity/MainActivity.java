/*
 * Runs the main museum screen, built around a sliding-up audio panel over tabbed content. onCreate
 * sends the user to EntryActivity when ContentManager has no content; otherwise it inflates the
 * layout, starts the call-state and layout listeners, and builds every view through initViews in a
 * fixed order. The selected exhibit in ContentManager goes through loadCurrentExhibit into
 * showExhibit, which fills the header image pager, mini player text, description tabs,
 * notification and audio source. MiniPlayerPanelListener swaps the play and navigation buttons and
 * keeps panelExpanded up to date, and handleBack reads that flag with fragment visibility to pick
 * what Back closes. A ContentLoadedEvent rebuilds the tabs and highlights.
 */
package com.torvatec.museum.ui.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import exhibit.audiolist.ExhibitDescriptionPagerAdapter;
import exhibit.audiolist.HeaderImagePagerAdapter;
import exhibit.audiolist.MainTabPagerAdapter;
import exhibit.audiolist.NewsPagerAdapter;
import app.settings.AudioPlayer;
import org.greenrobot.eventbus.Subscribe;
import colors.ColorEvaluator;
import androidx.core.app.NotificationManagerCompat;
import app.content.ContentManager;
import app.ui.RefreshableActivity;
import events.FindEvent;
import events.MoreEvent;
import app.exhibit.ExhibitDetailFragment;
import app.exhibit.NewsListFragment;
import app.museum.DurationFormatter;
import app.museum.FragmentNav;
import core.ProgressTracker;
import logging.Logger;
import app.exhibition.Exhibit;
import androidx.core.content.ContextCompat;
import lifecycle.BusManager;
import events.ContentLoadedEvent;

import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.audioplayer.MuseumMediaController;
import com.torvatec.museum.ui.custom.CircleIndicator;
import com.torvatec.museum.ui.custom.ImageViewPager;
import com.torvatec.museum.ui.fragment.FindFragment;
import com.torvatec.museum.ui.fragment.MapFragment;
import com.torvatec.museum.ui.fragment.MoreFragment;
import com.torvatec.museum.us.R;
import com.torvatec.museum.utils.NotificationUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity implements RefreshableActivity
{
	/**
	 * Shared ContentManager singleton taken in onCreate; holds the content, selected exhibit id,
	 * overlay flag and favorite mode that most methods read or change.
	 */
	private ContentManager museumState;
	/**
	 * Adapters keyed by the caller's Long; put replaces an adapter under an existing key, and
	 * refreshRecyclerAdapters notifies every stored one.
	 */
	private LongSparseArray<RecyclerView.Adapter> recyclerAdapters;

	private MuseumMediaController mediaController;
	/**
	 * Last value passed to setPanelEnabled by onKeyboardVisibilityChanged; starts false.
	 */
	private boolean panelEnabled;
	private ProgressBar miniPlayerProgress;
	private ProgressBar bufferingProgress;

	// Tracking and view swiping
	private int previousTabPosition;
	/**
	 * Set together with previousTabPosition in the tab callback; showExhibit reselects this tab,
	 * and a content reload restores the previous one.
	 */
	private int currentTabPosition;

	// Views
	private TextView exhibitDatesView;
	private TextView miniPlayerTitle;
	private TextView miniPlayerDescription;

	private ViewPager mainViewPager;
	private TabLayout slidingTabLayout;
	private ViewPager slidingViewPager;

	private ViewPager newsHighlightsViewPager;
	private SlidingUpPanelLayout slidingLayout;

	private View moreFragmentView;
	private View findFragmentView;
	private View slidingMapView;
	private View mainMapView;
	private FrameLayout dragView;

	private ImageButton controlButton;
	private ImageButton findButton;
	private ImageButton downButton;
	private ImageButton slidingMapButton;

	// Fragments
	private FindFragment findFragment;
	private MapFragment slidingMapFragment;
	private MapFragment mainMapFragment;
	private MoreFragment moreFragment;

	/**
	 * Assigned only below Android O; on later versions it stays null, which releaseResources
	 * checks.
	 */
	private static TelephonyManager telephonyManager;

	private PhoneStateListener phoneStateListener;

	// Audio
	private AudioPlayer playbackManager;
	private ImageView shadowImage;
	private ImageView highlightImage;
	/**
	 * Exhibit id compared with the selected exhibit id in refreshRecyclerAdapters to decide
	 * whether the highlight views are shown.
	 */
	private Long highlightId;
	/**
	 * Set in onPause so onResume calls museumState.resume only after a real pause, not on the
	 * first resume after onCreate.
	 */
	private boolean wasPaused;
	/**
	 * Call state from the previous callback; the phone listener reads it before overwriting it
	 * with the new state.
	 */
	private int lastCallState = TelephonyManager.CALL_STATE_IDLE;
	/**
	 * True when a call paused playback, so going back to idle may resume it.
	 */
	private boolean playingBeforeCall;

	// Booleans
	private boolean exhibitAdapterCreated;
	/**
	 * With exhibitAdapterCreated, lets the first setup build the adapter and bind its indicator
	 * once; later setups only hand new data to the same adapter.
	 */
	private boolean newsAdapterCreated;
	/**
	 * Updated by the panel listener and collapsePanel; isPanelExpanded reads it for Back handling.
	 */
	private boolean panelExpanded;
	/**
	 * Guards eventBus registration so repeated onResume calls register once and onDestroy
	 * unregisters only when registered.
	 */
	private boolean registeredForEvents;

	// On click events
	private void onFindButtonClick(View view)
	{
		// Hidden while FindFragment is handling the event; showFindButton makes it visible again.
		findButton.setVisibility(View.INVISIBLE);
		MuseumApplication.eventBus.post(new FindEvent());
	}

	private void onSeeAllClick(View view)
	{
		FragmentNav.replaceFragment(this, R.id.container, NewsListFragment.newInstance(), "NewsFragment");
	}

	private static void onMoreButtonClick(View view)
	{
		MuseumApplication.eventBus.post(new MoreEvent());
	}

	private void onMiniPlayerClick(View view)
	{
		// Only a collapsed panel is expanded; taps in any other state are ignored.
		if(slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED)
		{
			slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
		}
	}

	private void onDownButtonClick(View view)
	{
		onBackPressed();
	}

	private void onAppBarOffsetChanged(AppBarLayout layout, int offset)
	{
		// The app bar offset is 0 when fully expanded and falls toward minus the total scroll
		// range as it collapses; only a fully expanded bar lets the panel take touches and
		// intercept again.
		if(offset == 0)
		{
			slidingLayout.setTouchEnabled(true);
			slidingLayout.requestDisallowInterceptTouchEvent(false);
		}
		else
		{
			updateTouchEnabled();
		}
		// Maps the offset to a fade: with a range of 300, offset -150 gives 0.5 and offset -300
		// gives 0, so the dates and indicator disappear as the bar collapses.
		float alpha = ((float) offset / layout.getTotalScrollRange()) + 1;
		exhibitDatesView.setAlpha(alpha);
		exhibitIndicator.setAlpha(alpha);
	}

	private static boolean onExhibitTouch(GestureDetector detector, View view, MotionEvent event)
	{
		// Returns false after feeding the detector so the pager still receives the event and can
		// swipe.
		detector.onTouchEvent(event);
		return false;
	}

	// View visibility checks
	private boolean isMoreViewVisibleWithoutOverlay()
	{
		return isViewVisible(moreFragmentView) && !museumState.isOverlayActive();
	}

	private boolean isMoreAtRoot()
	{
		// Differs from isMoreViewVisibleWithoutOverlay only by requiring an open count of zero,
		// meaning no nested screen is open inside MoreFragment.
		return isViewVisible(moreFragmentView) && moreFragment.getOpenCount() == 0 && !museumState.isOverlayActive();
	}

	private void pausePlaybackIfPlaying()
	{
		// Example: idle, playing, ringing: pauses and sets the flag. Then answering moves to
		// off-hook; the player is no longer playing and lastCallState is ringing, so the flag
		// stays true for resume.
		if(playbackManager.isPlaying())
		{
			playbackManager.pause();
			playingBeforeCall = true;
		}
		// Answering a ringing call finds the player already paused; the flag from the ring stays.
		else if(lastCallState == TelephonyManager.CALL_STATE_IDLE)
		{
			playingBeforeCall = false;
		}
	}

	private void releaseResources()
	{
		// Null check covers onDestroy after onCreate returned early, before playbackManager was
		// assigned.
		if(playbackManager != null)
		{
			playbackManager.release();
		}

		// Remove the player notification
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
		notificationManager.cancel(8);
		if(telephonyManager != null)
		{
			// LISTEN_NONE detaches the call listener so it stops calling into this activity.
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

		if(mediaController != null)
		{
			// Detaching the player from the controller stops it driving the player after the
			// activity is gone.
			mediaController.setMediaPlayer(null);
			mediaController.setEnabled(false);
		}
	}

	private void setupGlobalLayoutListener()
	{
		final View view = findViewById(R.id.activity_parent);

		// Called on every layout pass for the life of the view; onKeyboardVisibilityChanged
		// returns early when nothing changed.
		view.getViewTreeObserver().addOnGlobalLayoutListener(() -> onKeyboardVisibilityChanged(view));
	}

	private void enableMarquee(TextView textView)
	{
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		textView.setSingleLine(true);
		// A repeat limit of -1 makes the marquee repeat indefinitely, and marquee only scrolls
		// while the view is selected, hence setSelected.
		textView.setMarqueeRepeatLimit(-1);
		textView.setSelected(true);
		textView.setHorizontalFadingEdgeEnabled(true);
		textView.setFadingEdgeLength(100);
	}

	private void setupMediaControls()
	{
		// Needs controlButton and playbackManager, both assigned in onCreate before initViews
		// runs.
		mediaController = findViewById(R.id.media_controller);
		SeekBar seekBar = mediaController.findViewById(R.id.mediacontroller_progress);
		Drawable thumb = seekBar.getThumb();
		thumb.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN); // SET THUMB COLOR TO WHITE

		controlButton.destroyDrawingCache();
		bufferingProgress = findViewById(R.id.buffering);

		bufferingProgress.getIndeterminateDrawable().setColorFilter(
				ContextCompat.getColor(MainActivity.this, R.color.museumBlue),
				PorterDuff.Mode.SRC_IN);

		// Bind AudioPlayer to controllers
		playbackManager.bindViews(MainActivity.this, mediaController, controlButton, bufferingProgress);

		miniPlayerProgress = findViewById(R.id.mini_player_progressbar);
		// ProgressTracker is reset before it points at this activity's progress bar.
		ProgressTracker.reset();
		ProgressTracker.setProgressBar(miniPlayerProgress);
	}

	private void showPlayButtons()
	{
		// Mirror of showNavButtons: each sets one button group fully visible and clickable and the
		// other invisible and unclickable, the end states the panel listener fades between.
		controlButton.setClickable(true);
		downButton.setClickable(false);
		findButton.setClickable(true);
		slidingMapButton.setClickable(false);

		downButton.setAlpha(0f);
		slidingMapButton.setAlpha(0f);
		findButton.setAlpha(1f);
		controlButton.setAlpha(1f);
	}

	private void showNavButtons()
	{
		controlButton.setClickable(false);
		downButton.setClickable(true);
		findButton.setClickable(false);
		slidingMapButton.setClickable(true);

		downButton.setAlpha(1f);
		slidingMapButton.setAlpha(1f);
		findButton.setAlpha(0f);
		controlButton.setAlpha(0f);
	}

	private void setupCollapsingToolbar()
	{
		CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapse_toolbar);
		collapsingToolbarLayout.setTitleEnabled(false);
		// The More fragment setup runs as part of the toolbar setup, so it needs the layout
		// already inflated.
		setupMoreFragment();
	}

	private void setupMainTabPager()
	{
		mainViewPager = findViewById(R.id.viewpager);
		MainTabPagerAdapter mainTabPagerAdapter = new MainTabPagerAdapter(this);
		// Replaces the previous adapter on every reload.
		mainViewPager.setAdapter(mainTabPagerAdapter);

		final TabLayout tabLayout = findViewById(R.id.tabs);
		tabLayout.setTabTextColors(ContextCompat.getColor(this, android.R.color.black),
				ContextCompat.getColor(this, R.color.museumBlue));

		// Each content reload sets the tabs up again. Setting the adapter above has already run the
		// last setup's tab callback, which stored the tab positions; its listeners go now, so none
		// runs twice.
		mainViewPager.clearOnPageChangeListeners();
		tabLayout.clearOnTabSelectedListeners();
		tabLayout.setupWithViewPager(mainViewPager);
		mainViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		// Stores the outgoing position before the new one, which updateInformationContent uses to
		// return to the prior tab after a reload.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{

			}

			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				previousTabPosition = currentTabPosition;
				currentTabPosition = tab.getPosition();
				mainViewPager.setCurrentItem(currentTabPosition);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{

			}
		});
	}

	private void setupFindFragment()
	{
		findFragment = (FindFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_find);
		// The fragment view stays hidden until a FindEvent shows it; the find button is handed to
		// the fragment to manage.
		findFragmentView = findFragment.getView();
		if(findFragmentView != null)
		{
			findFragmentView.setVisibility(View.INVISIBLE);
		}

		findFragment.initHelper(findButton);
		findButton.setOnClickListener(this::onFindButtonClick);
	}

	/**
	 * Initialize the News Highlight adapter, initialize the "See all" button,
	 * and setup the Indicator View.
	 */
	private void setupHighlights()
	{
		if(!newsAdapterCreated)
		{
			// Builds the adapter from the featured tours and binds the indicator the first time;
			// later calls only replace the items.
			newsAdapter = new NewsPagerAdapter(this, museumState.getFeaturedTours());
			newsHighlightsViewPager.setAdapter(newsAdapter);

			newsIndicator.setViewPager(newsHighlightsViewPager);

			newsAdapterCreated = true;
		}
		else
		{
			newsAdapter.setNewsItems(museumState.getFeaturedTours());
		}
		findViewById(R.id.see_all).setOnClickListener(this::onSeeAllClick);
		// With zero or one featured item there is nothing to page, so the indicator is hidden.
		if(museumState.getFeaturedTours().size() <= 1)
		{
			newsIndicator.setVisibility(View.INVISIBLE);
		}
	}

	private void setupPhoneListener()
	{
		phoneStateListener = new PhoneStateListener()
		{
			@Override
			public void onCallStateChanged(int state, String incomingNumber)
			{
				switch(state)
				{
					case TelephonyManager.CALL_STATE_IDLE:
						resumePlaybackAfterCall();
						break;

					case TelephonyManager.CALL_STATE_OFFHOOK:
						pausePlaybackIfPlaying();
						break;

					case TelephonyManager.CALL_STATE_RINGING:
						pausePlaybackIfPlaying();
						break;
					default:
						break;
				}

				lastCallState = state;
				super.onCallStateChanged(state, incomingNumber);
			}
		};

		// The listener is registered only below Android O; from O onward it is created but not
		// registered here.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			if(telephonyManager != null)
			{
				telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}
	}

	private void setupMoreFragment()
	{
		moreFragment = (MoreFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_more);

		// The fragment starts hidden; its helper gets the More button, which posts a MoreEvent
		// when tapped.
		moreFragmentView = moreFragment.getView();

		if(moreFragmentView != null)
		{
			moreFragmentView.setVisibility(View.INVISIBLE);
		}

		ImageButton moreButton = findViewById(R.id.more_button);
		moreButton.setOnClickListener(MainActivity::onMoreButtonClick);

		moreFragment.initHelper(moreButton);
	}

	private void setupSlidingPanel()
	{
		findViewById(R.id.layout_miniplayer).setOnClickListener(this::onMiniPlayerClick);
		slidingLayout.addPanelSlideListener(new MiniPlayerPanelListener());
		downButton.setOnClickListener(this::onDownButtonClick);
		miniPlayerTitle = findViewById(R.id.mini_player_audio_title);
		miniPlayerDescription = findViewById(R.id.mini_player_audio_description);
		slidingViewPager = findViewById(R.id.viewpagersliding);
		slidingTabLayout = findViewById(R.id.tabsliding);
		slidingTabLayout.setTabTextColors(ContextCompat.getColor(this, android.R.color.black),
				ContextCompat.getColor(this, R.color.museumBlue));
		// These views must be assigned before loadCurrentExhibit runs, since showExhibit writes to
		// them.
		exhibitDatesView = findViewById(R.id.exhibitDatesLabel);

		AppBarLayout appBarLayout = findViewById(R.id.sliding_appbar);
		appBarLayout.addOnOffsetChangedListener(this::onAppBarOffsetChanged);

		// Loads the selected or default exhibit as new, so its audio source is loaded without
		// autoplay.
		loadCurrentExhibit(true);
	}

	private void setupToolbar()
	{
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	/**
	 * Get both the sliding up panel map fragment, and the main screen map fragment.
	 */
	private void setupMapFragments()
	{
		// The sliding map fragment is used without a null check, while the main map fragment may
		// be absent from the layout.
		slidingMapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.sliding_app_fragment_map);
		slidingMapView = slidingMapFragment.getView();
		if(slidingMapView != null)
		{
			slidingMapView.setVisibility(View.INVISIBLE);
		}
		slidingMapFragment.setSlidingPanel(slidingLayout);
		slidingMapFragment.initMapHelper(slidingMapButton);

		mainMapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_map_main);
		if(mainMapFragment != null)
		{
			mainMapView = mainMapFragment.getView();
			if(mainMapView != null)
			{
				mainMapView.setVisibility(View.INVISIBLE);
			}
		}
	}

	private boolean openImageGallery(Exhibit exhibit)
	{
		// The current page is found by a tag equal to its position.
		View pageView = exhibitViewPager.findViewWithTag(exhibitViewPager.getCurrentItem());

		if(pageView != null)
		{
			View exhibitImageView = pageView.findViewById(R.id.image);
			if(exhibitImageView != null)
			{
				// The gallery opens only when the image view holds a tag keyed by its own id;
				// every path returns false.
				Object tag = exhibitImageView.getTag(exhibitImageView.getId());
				if(tag != null)
				{
					Intent intent = new Intent(this, ImageGalleryActivity.class);
					intent.putExtra("com.torvatec.museum.gallery.image.selected", exhibitViewPager.getCurrentItem());
					intent.putExtra("com.torvatec.museum.gallery.image.type", ImageGalleryActivity.CONTENT_GALLERY);
					intent.putExtra("com.torvatec.museum.gallery.image.system.id", exhibit.getSystemId());
					startActivity(intent);
				}
			}
		}
		return false;
	}

	private void resumePlaybackAfterCall()
	{
		// Resumes only on a change from a non-idle state with the flag set; for example, a missed
		// call that rang while audio played goes ringing to idle and restarts playback.
		if(lastCallState != TelephonyManager.CALL_STATE_IDLE &&
				playingBeforeCall)
		{
			playbackManager.play();
		}
	}

	private void updateDatesLabel(Exhibit exhibit)
	{
		String dates = exhibit.getDates();

		// If either the dates or the years equal the string for "all", the replacement text is
		// shown instead of the raw dates.
		if(TextUtils.equals(dates, getString(R.string.all)) || TextUtils.equals(exhibit.getYears(), getString(R.string.all)))
		{
			exhibitDatesView.setText(getResources().getString(R.string.all_replacement));
		}
		else
		{
			exhibitDatesView.setText(dates);
		}
	}

	private void setupExhibitAdapter(Exhibit exhibit)
	{
		if(!exhibitAdapterCreated)
		{
			exhibitAdapter = new HeaderImagePagerAdapter(this, exhibit.getImages());
			exhibitViewPager.setAdapter(exhibitAdapter);

			exhibitIndicator.setViewPager(exhibitViewPager);

			exhibitAdapterCreated = true;
		}
		else
		{
			// Later exhibits reuse the adapter and its bound indicator, only swapping the image
			// list.
			exhibitAdapter.setImageIds(exhibit.getImages());
		}
	}

	private void updateMiniPlayerText(Exhibit exhibit)
	{
		// Both lines get three leading spaces and are then set to scroll as marquees.
		String text = "   " + DurationFormatter.format(exhibit.getName());
		miniPlayerTitle.setText(text);
		enableMarquee(miniPlayerTitle);

		text = "   " + DurationFormatter.format(museumState.describeExhibit(exhibit));
		miniPlayerDescription.setText(text);
		enableMarquee(miniPlayerDescription);
	}

	private void updateNotification(Exhibit exhibit, boolean autoplay, boolean isNewExhibit)
	{
		// For a new exhibit the old source is paused and released before the new one loads.
		// Playback of the new source starts only when autoplay is true.
		if (isNewExhibit)
		{
			playbackManager.pause();
			playbackManager.release();
			playbackManager.loadSource(this, exhibit.getAudioSource(), autoplay);
			// The notification argument is 0 only for a new exhibit with autoplay; all other cases
			// pass 1.
			if (autoplay)
			{
				NotificationUtils.showNotification(this, 0);
			}
			else
			{
				NotificationUtils.showNotification(this, 1);
			}
		}
		else
		{
			NotificationUtils.showNotification(this, 1);
		}
	}

	private void updateTouchEnabled()
	{
		// An expanded panel stops taking touches so content inside it can scroll; any other state
		// takes them.
		if(slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
		{
			slidingLayout.setTouchEnabled(false);
		}
		else
		{
			slidingLayout.setTouchEnabled(true);
		}
	}

	private void initViews()
	{
		// Order matters: setupMediaControls needs the buttons from onCreate, setupHighlights needs
		// the indicator views set just above, and setupMainTabPager must come before
		// setupSlidingPanel because showExhibit uses mainViewPager.
		setupToolbar();
		setupCollapsingToolbar();
		setupMediaControls();

		exhibitViewPager = findViewById(R.id.exhibit_viewpager);
		exhibitIndicator = findViewById(R.id.exhibit_viewpager_indicator);

		newsIndicator = findViewById(R.id.news_highlights_viewpager_indicator);
		newsHighlightsViewPager = findViewById(R.id.news_highlights_viewpager);

		setupHighlights();
		setupMainTabPager();
		setupFindFragment();
		setupSlidingPanel();
		setupMapFragments();

	}

	private Fragment getFragmentAt(int index)
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Counts from the top of the back stack: with 3 entries, index 1 reads entry 2, the
		// newest. Fewer entries than the index gives null.
		if(fragmentManager.getBackStackEntryCount() >= index)
		{
			return fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - index).getName());
		}
		else
		{
			return null;
		}
	}

	/*----------------------------------------------------------------------------------
	-------------------------------- HELPER METHODS --------------------------------
	-----------------------------------------------------------------------------------*/

	private boolean isFindViewVisibleWithoutOverlay()
	{
		return isViewVisible(findFragmentView) && !museumState.isOverlayActive();
	}

	private boolean isPanelExpanded()
	{
		return slidingLayout != null && panelExpanded;
	}

	private boolean isViewVisible(View view)
	{
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	private void onKeyboardVisibilityChanged(final View view)
	{
		boolean enablePanel;
		// Fires on every layout pass. A root view more than 500 px taller than the parent disables
		// the sliding panel; otherwise the panel is enabled. panelEnabled holds the last value
		// passed to setPanelEnabled, so repeated layouts with no change return early. It starts
		// false, so the first small-difference layout enables the panel.
		int heightDiff = view.getRootView().getHeight() - view.getHeight();
		if(heightDiff > 500)
		{
			if(!panelEnabled)
			{
				return;
			}
			enablePanel = false;

		}
		else
		{
			if(panelEnabled)
			{
				return;
			}
			enablePanel = true;
		}
		// The flag is stored after the call so the next layout pass compares against what was
		// applied.
		setPanelEnabled(enablePanel);
		panelEnabled = enablePanel;
	}

	@SuppressLint("NotifyDataSetChanged")
	public void refreshRecyclerAdapters()
	{
		// LongSparseArray is walked by index; each stored adapter reloads all its rows.
		for(int i = 0; i < recyclerAdapters.size(); i++)
		{
			Long key = recyclerAdapters.keyAt(i);

			RecyclerView.Adapter recyclerAdapter = recyclerAdapters.get(key);

			if(recyclerAdapter != null)
			{
				recyclerAdapter.notifyDataSetChanged();
			}
		}

		// Highlight views are shown only when they were registered and their id matches the
		// selected exhibit.
		if(shadowImage != null && highlightImage != null &&
				museumState.getSelectedExhibitId() != null &&
				museumState.getSelectedExhibitId().equals(highlightId))
		{
			highlightImage.setVisibility(View.VISIBLE);
			shadowImage.setAlpha(0.5f);
		}
	}

	public void showFindButton()
	{
		findButton.setVisibility(View.VISIBLE);
	}

	public void loadCurrentExhibit(boolean isNewExhibit)
	{
		Exhibit exhibit;
		// Falls back to the default exhibit when no id is selected or the id is not found; if
		// there is no default either, nothing is shown.
		if(museumState.getSelectedExhibitId() != null)
		{
			exhibit = museumState.findExhibit(museumState.getSelectedExhibitId());
			if(exhibit == null)
			{
				exhibit = museumState.getDefaultExhibit();
			}
		}
		else
		{
			exhibit = museumState.getDefaultExhibit();
		}
		if(exhibit != null)
		{
			showExhibit(exhibit, false, isNewExhibit);
		}
	}

	public void showExhibit(Exhibit exhibit, boolean autoplay, boolean isNewExhibit)
	{
		museumState.setSelectedExhibitId(exhibit.getId());

		museumState.setSelectedExhibitId(exhibit.getSystemId());

		setupExhibitAdapter(exhibit);
		// The indicator appears only with two or more images.
		if(exhibit.getImages().size() <= 1)
		{
			exhibitIndicator.setVisibility(View.INVISIBLE);
		}
		else
		{
			exhibitIndicator.setVisibility(View.VISIBLE);
		}
		// Keeps the main tabs on the last selected tab while the exhibit changes.
		mainViewPager.setCurrentItem(currentTabPosition);

		museumState.setSelectedExhibitId(exhibit.getId());

		updateMiniPlayerText(exhibit);
		slidingViewPager.setAdapter(new ExhibitDescriptionPagerAdapter(this, exhibit));
		// Old listeners are cleared before the tab layout is bound to the new adapter, so each
		// swipe or tab tap runs one callback pair.
		slidingViewPager.clearOnPageChangeListeners();
		slidingTabLayout.clearOnTabSelectedListeners();
		slidingTabLayout.setupWithViewPager(slidingViewPager);
		slidingViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(slidingTabLayout));
		slidingTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(slidingViewPager));
		updateNotification(exhibit, autoplay, isNewExhibit);
		updateDatesLabel(exhibit);

		// The detector captures this exhibit, so a single tap on the header opens that exhibit's
		// gallery until the next showExhibit replaces the listener.
		GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onSingleTapConfirmed(MotionEvent motionEvent)
			{
				return openImageGallery(exhibit);
			}
		});
		exhibitViewPager.setOnTouchListener((view, event) -> onExhibitTouch(gestureDetector, view, event));

		// Share.
		mediaController.setUpShareButton(exhibit);
	}

	@Override
	public void refresh()
	{
		// Re-enables sharing on the player controls and, when it is open, on the exhibit detail
		// fragment found by tag.
		mediaController.enableShareButton();
		ExhibitDetailFragment exhibitDetailFragment =
			(ExhibitDetailFragment) getSupportFragmentManager().findFragmentByTag("ExhibitDetailFragment");
		if(exhibitDetailFragment != null)
		{
			exhibitDetailFragment.enableShare();
		}
	}

	public void registerRecyclerAdapter(RecyclerView.Adapter adapter, Long key)
	{
		// Creates the map lazily as well, so registration before onCreate's setup does not fail.
		if(recyclerAdapters == null)
		{
			recyclerAdapters = new LongSparseArray<>();
		}
		recyclerAdapters.put(key, adapter);
	}

	public void setHighlightViews(ImageView shadow, ImageView highlight, Long id)
	{
		// Kept until replaced; refreshRecyclerAdapters reads them after each data refresh.
		shadowImage = shadow;
		highlightImage = highlight;
		highlightId = id;
	}

	@Override
	public void onBackPressed()
	{
		// All Back handling goes through handleBack so the down button and the system key behave
		// the same.
		handleBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		museumState = ContentManager.getInstance();
		// Lowers Glide's memory use for the whole app before any images load.
		com.bumptech.glide.Glide.get(getApplicationContext()).setMemoryCategory(com.bumptech.glide.MemoryCategory.LOW);
		// Without loaded content the activity hands off to EntryActivity and returns before
		// setContentView, so no views or player exist.
		if(museumState.getContent() == null)
		{
			startActivity(new Intent(this, EntryActivity.class));
			this.finish();
			return;
		}

		setContentView(R.layout.activity_main);

		playbackManager = AudioPlayer.getInstance();

		recyclerAdapters = new LongSparseArray<>();

		setupPhoneListener();
		setupGlobalLayoutListener();

		dragView = findViewById(R.id.dragView);
		slidingLayout = findViewById(R.id.sliding_layout);
		slidingLayout.setOnClickListener(null);
		// These buttons must exist before initViews, whose setup methods attach listeners and bind
		// the player to them.
		downButton = findViewById(R.id.down_button);
		slidingMapButton = findViewById(R.id.slidingpanel_map_button);
		findButton = findViewById(R.id.find_button);
		controlButton = findViewById(R.id.control_button);

		initViews();
	}

	@Override
	public void onDestroy()
	{
		// Runs even after an early return from onCreate; releaseResources null-checks what it
		// needs.
		releaseResources();
		if(registeredForEvents)
		{
			MuseumApplication.eventBus.unregister(this);
			registeredForEvents = false;
		}
		// In favorite mode, leaving the screen turns the mode off and starts EntryActivity to load
		// the museum content again.
		if(museumState.isFavoriteMode())
		{
			museumState.setFavoriteMode(false);
			Logger.log("Restarting app to get Museum content...");
			startActivity(new Intent(this, EntryActivity.class));
		}
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Marks the app as backgrounded, stops pending header image requests and records the pause
		// for onResume.
		museumState.setInBackground(true);
		playbackManager.setPlayWhenReady(true);
		exhibitAdapter.clearRequests();
		wasPaused = true;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// museumState.resume runs only after an onPause has happened.
		if(wasPaused)
		{
			museumState.resume();
		}

		// Restores the button group that matches the panel's current state, since no slide
		// callback fires on resume.
		if(slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
		{
			showNavButtons();
		}
		else
		{
			showPlayButtons();
		}
		playbackManager.setPlayWhenReady(false);
		// Registers once, kept until onDestroy, so the content event can arrive while paused.
		if(!registeredForEvents)
		{
			MuseumApplication.eventBus.register(this);
			registeredForEvents = true;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// BusManager registration is tied to start and stop and happens only when the bus manager
		// is enabled.
		if(BusManager.getInstance().isEnabled())
		{
			BusManager.getInstance().register(this);
		}
	}

	@Override
	protected void onStop()
	{
		if(BusManager.getInstance().isEnabled())
		{
			BusManager.getInstance().unregister();
		}
		super.onStop();
	}

	public void animateMiniPlayerBounce()
	{
		// Moves the panel up 120 px in 100 ms linearly, then back down 120 px with a bounce over
		// 400 ms, so it ends where it began; clearing the listener on the second step stops the
		// chain.
		dragView.animate()
				.setInterpolator(new LinearInterpolator())
				.translationYBy(-120)
				.setDuration(100)
				.setListener(new Animator.AnimatorListener()
				{
					@Override
					public void onAnimationStart(Animator animation)
					{
					}

					@Override
					public void onAnimationEnd(Animator animation)
					{
						dragView.animate()
								.translationYBy(120f)
								.setInterpolator(new BounceInterpolator())
								.setDuration(400)
								.setListener(null)
								.start();
					}

					@Override
					public void onAnimationCancel(Animator animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animator animation)
					{

					}
				})
				.start();
	}

	/**
	 * Back button behaviour
	 */
	public void handleBack()
	{
		getFragmentAt(1);
		MapFragment mapFragment = null;

		// The sliding map is checked before the main map, so when both are visible the sliding map
		// closes first.
		if(isViewVisible(slidingMapView))
		{
			mapFragment = slidingMapFragment;
		}
		else if(isViewVisible(mainMapView))
		{
			mapFragment = mainMapFragment;
		}

		// Checks are in priority order and each Back press handles only one case: close a map,
		// collapse the panel, close find, close the More menu, and otherwise leave the More
		// screen, clear any overlay and do the default Back.
		if(mapFragment != null)
		{
			mapFragment.close();
		}
		else if(isPanelExpanded())
		{
			slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}
		else if(isFindViewVisibleWithoutOverlay())
		{
			findFragment.close(true);
		}
		else if(isMoreAtRoot())
		{
			moreFragment.closeMenu();
		}
		else
		{
			if(isMoreViewVisibleWithoutOverlay())
			{
				// Going back from a nested More screen lowers its open count so isMoreAtRoot
				// becomes true at the top level.
				moreFragment.decrementOpenCount();
			}

			if(museumState.isOverlayActive())
			{
				museumState.setOverlayActive(false);
			}
			super.onBackPressed();
		}
	}

	public void collapsePanel()
	{
		if(slidingLayout != null)
		{
			if(slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
			{
				slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				// Also set here so isPanelExpanded is right before the panel's own state callback
				// arrives.
				panelExpanded = false;
			}
		}
	}

	public void setPanelEnabled(boolean isEnabled)
	{
		// Enables or disables the panel view itself; called when the layout height check above
		// changes.
		slidingLayout.setEnabled(isEnabled);
	}

	@Subscribe
	public void updateInformationContent(ContentLoadedEvent event)
	{
		Logger.log("Updating Adapter in Main Activity!!!");
		// When the images flag is set, the event only clears it and returns, skipping every
		// rebuild including the highlights.
		if(museumState.isShowingImages())
		{
			museumState.setShowingImages(false);
			return;
		}
		else
		{
			setupMainTabPager(); // Recreate the tab adapter.
			// setupMainTabPager replaces the tab adapter. The tab callback there copies
			// currentTabPosition into previousTabPosition before storing the new one, and that
			// earlier position is restored here.
			mainViewPager.setCurrentItem(previousTabPosition);
			loadCurrentExhibit(false);
			if (museumState.getContent() != null)
			{
				// Passes 0 while audio plays and 1 otherwise, matching the current player state.
				NotificationUtils.showNotification(this, playbackManager.isPlaying() ? 0 : 1);
			}
		}
		setupHighlights();
	}

	/*----------------------------------------------------------------------------------
	-------------------------------- SLIDING PANEL --------------------------------
	-----------------------------------------------------------------------------------*/

	private NewsPagerAdapter newsAdapter;
	/**
	 * Assigned in initViews and used by setupHighlights, setupExhibitAdapter, showExhibit and
	 * onPause.
	 */
	private CircleIndicator exhibitIndicator;
	private CircleIndicator newsIndicator;
	private ImageViewPager exhibitViewPager;
	private HeaderImagePagerAdapter exhibitAdapter;

	public boolean isPanelFullyExpanded()
	{
		// Reads the layout's live state, unlike isPanelExpanded, which reads the stored flag.
		return slidingLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED);
	}

	/**
	 * Ties the mini player's look to panel movement: the background and button alphas follow the
	 * slide offset, and settled states set the final buttons.
	 */
	private class MiniPlayerPanelListener implements SlidingUpPanelLayout.PanelSlideListener
	{
		private final ColorEvaluator colorEvaluator;
		private RelativeLayout miniPlayerLayout;

		MiniPlayerPanelListener()
		{
			Context context = getApplicationContext();
			miniPlayerLayout = findViewById(R.id.layout_miniplayer);
			// The ColorEvaluator is built with white and the toolbar color and supplies the
			// background color and both alphas for each offset.
			colorEvaluator = new ColorEvaluator(ContextCompat.getColor(context, android.R.color.white),
					ContextCompat.getColor(context, R.color.colorMainToolbar));
		}

		@Override
		public void onPanelSlide(View panel, float slideOffset)
		{
			miniPlayerLayout.setBackgroundColor(colorEvaluator.background(slideOffset));
			float alpha = colorEvaluator.controlAlpha(slideOffset);
			// Play controls and navigation buttons get separate alphas, so one group fades out as
			// the other fades in.
			controlButton.setAlpha(alpha);
			findButton.setAlpha(alpha);
			miniPlayerProgress.setAlpha(alpha);
			bufferingProgress.setAlpha(alpha);
			alpha = colorEvaluator.navAlpha(slideOffset);
			downButton.setAlpha(alpha);
			slidingMapButton.setAlpha(alpha);
			Logger.logFormat("info %s", slidingLayout.getPanelHeight());
			Logger.logFormat("info %s", slidingLayout);
		}

		@Override
		public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState)
		{
			// Only collapsed and expanded settle the buttons and flag; other states keep whatever
			// the last slide set.
			if(newState == SlidingUpPanelLayout.PanelState.COLLAPSED)
			{
				showPlayButtons();
				panelExpanded = false;
			}
			else if(newState == SlidingUpPanelLayout.PanelState.EXPANDED)
			{
				showNavButtons();
				panelExpanded = true;
			}
		}
	}
}
