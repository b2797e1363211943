/*
 * Hosts a tabbed pager of search pages and a ZoomHelper that opens and closes the fragment's
 * content around an action button. onCreateView inflates the layout and finds the button, and
 * onViewCreated wires up the adapter, the tabs and a keyboard-hiding listener. initHelper must be
 * called after that, since it hands rootView and the button to the helper and registers for
 * FindEvent on the event bus. open, close and setTouchEnabled all go through that helper, and
 * onDestroyView unregisters and drops the references.
 */
package com.torvatec.museum.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import exhibit.audiolist.SearchTabsPagerAdapter;
import androidx.core.content.ContextCompat;
import app.image.ExhibitFinderView;
import app.ui.toolbar.ZoomHelper;
import events.FindEvent;

import org.greenrobot.eventbus.Subscribe;

import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.ui.activity.MainActivity;

import com.torvatec.museum.ui.custom.ImageGalleryViewPager;
import com.torvatec.museum.us.R;
import com.google.android.material.tabs.TabLayout;

public class FindFragment extends Fragment {


	private ImageButton actionButton;
	private View rootView;

	private ZoomHelper viewHelper;
	private ImageGalleryViewPager galleryPager;
	private SearchTabsPagerAdapter galleryAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layout = R.layout.fragment_find;
		// --- Inflate view
		rootView = inflater.inflate(layout, container, false);

		// --- Create buttons
		actionButton = rootView.findViewById(R.id.x);

		return rootView;
	}
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		galleryPager = view.findViewById(R.id.find_viewpager);


		// - Create and set the adapter
		galleryAdapter = new SearchTabsPagerAdapter(getActivity());
		// An offscreen limit of 2 keeps pages within two of the current one attached, so their
		// state survives swipes.
		galleryPager.setAdapter(galleryAdapter);

		// - Enable all 2 pages
		galleryPager.setOffscreenPageLimit(2);

		// - Hide keyboard when user swipes between pages 
		galleryPager.addOnPageChangeListener(new KeyboardHidingListener(view));

		// - Create the tab layout
		TabLayout tabLayout =  view.findViewById(R.id.tabs);
		// - Set the tab text colors
		tabLayout.setTabTextColors(ContextCompat.getColor(getActivity(), android.R.color.black),
				ContextCompat.getColor(getActivity(), R.color.museumBlue));
		// - Set viewPager for tab layout
		tabLayout.setupWithViewPager(galleryPager);
		
		// - No padding at start
		LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
		tabStrip.getChildAt(0).setPadding(0,0,0,0);

	}

    @Override
    public void onDestroyView() {
    	super.onDestroyView();

		// --- Action Button
		actionButton.setOnTouchListener(null);
		actionButton = null;

    	// --- View helper
		viewHelper = null;
		// Ends the FindEvent delivery begun in initHelper.
		MuseumApplication.eventBus.unregister(this);

    	// --- Gallery pager
		galleryPager.removeAllViews();
		galleryPager = null;
		galleryAdapter = null;

		// --- RootView
		((ViewGroup) rootView).removeAllViews();
		rootView = null;
    }


	private class KeyboardHidingListener implements ViewPager.OnPageChangeListener {
		
		// - The top view
		private View pageView;
		
		/**
		 * Constructor with root view
		 */
		KeyboardHidingListener(View pageView) {
			this.pageView = pageView;		
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// nop
		}
		
		@Override
		public void onPageSelected(int position) {
			// nop
		}
		
		/**
		 * Runs on every scroll callback, so the keyboard is dismissed as soon as the pager starts
		 * moving, not only when a page is chosen.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// - Hide keyboard
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.pageView.getWindowToken(), 0);
		}
	}

	/**
	 * Enables or disables touch handling of the helper
	 */
	public void setTouchEnabled(boolean enable) {
		// initHelper must have run first; viewHelper is null before that and again after onDestroyView.
		viewHelper.setTouchEnabled(enable);
	}

	@Subscribe
	public void open(FindEvent event) {
		viewHelper.open();
	}

	/**
	 * The cast requires the host activity to be MainActivity whenever showFindButton is true.
	 */
	public void close(boolean showFindButton) {
		viewHelper.close();
		if (showFindButton) {
			((MainActivity) getActivity()).showFindButton();
		}
	}

	/**
	 * Resets the pager's child views at indices 0 and 2 when they are present. Each must be an
	 * ExhibitFinderView or the cast throws.
	 */
	public void resetPages() {
		if (galleryPager.getChildAt(0) != null) {
			ExhibitFinderView view = (ExhibitFinderView) galleryPager.getChildAt(0);
			view.reset();
		}

		if (galleryPager.getChildAt(2) != null) {
			ExhibitFinderView view = (ExhibitFinderView) galleryPager.getChildAt(2);
			view.reset();
		}

	}
	
	/**
	 * Call after onCreateView, since rootView and actionButton must already exist. open(FindEvent)
	 * receives events only from this registration until onDestroyView.
	 */
	public void initHelper(View captureContainer) {
		// --- Create ViewHelper
		viewHelper = new ZoomHelper(getActivity(), rootView, captureContainer, actionButton);

		// --- Set self as caller
		viewHelper.setCaller(this);
		MuseumApplication.eventBus.register(this);

	}
}
