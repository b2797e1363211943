/*
 * Shows a zoomable map image inside one of two layouts, chosen by the useSlidingPanel XML
 * attribute, and keeps its zoom state across pauses. onInflate reads the attribute before
 * onCreateView picks the layout. The host supplies the sliding panel with setSlidingPanel and then
 * calls initMapHelper, which builds a ZoomHelper around the map view. onPause saves the helper's
 * state and restoreMapState puts it back.
 */
package com.torvatec.museum.ui.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.ui.toolbar.ZoomHelper;
import com.davemorrissey.labs.subscaleview.ImageViewState;

import com.torvatec.museum.ui.custom.MarkerImageView;
import com.torvatec.museum.us.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class MapFragment extends Fragment {
	private View rootView;
	private ZoomHelper mapHelper;
	private SlidingUpPanelLayout slidingPanel;

	private ImageViewState savedState;

	// XML attribute
	private boolean useSlidingPanel;

	/**
	 * The close button defers to the activity's back handling.
	 */
	private void onCloseClicked(View view) {
		getActivity().onBackPressed();
	}

	/**
	 * Called when the fragment is declared in layout XML. Without it, useSlidingPanel stays false
	 * and the plain container layout is used.
	 */
	@Override
	public void onInflate(Context ctx, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(ctx, attrs, savedInstanceState);

		TypedArray typedArray = ctx.getTheme().obtainStyledAttributes(attrs, R.styleable.MapFragment, 0, 0);
		try {
			// --- sliding panel
			useSlidingPanel = typedArray.getBoolean(R.styleable.MapFragment_useSlidingPanel, false);

		} finally {
			// The finally block recycles the array even if reading throws.
			typedArray.recycle();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mapHelper != null) {
			savedState = mapHelper.saveState();
		}
	}

	/**
	 * Requires initMapHelper to have run. If the helper needs a restore but no state has been
	 * saved yet, the root is hidden and the method returns early, leaving touch handling as it
	 * was. Otherwise touch is disabled after any restore.
	 */
	public void restoreMapState() {
		// --- Roll back saved state
		if (mapHelper.needsRestore()) {
			if (savedState == null) {
				// - Hide while loading
				this.rootView.setVisibility(View.INVISIBLE);
				return;
			}
			mapHelper.restoreState(savedState);
		}
		// - Disable touch handling of the helper
		mapHelper.setTouchEnabled(false);
	}
	
	/**
	 * The panel passed to ZoomHelper is whatever setSlidingPanel stored before this call, or null.
	 */
	public void initMapHelper(View captureContainer) {
		// --- Find map view
		MarkerImageView ivPhoto = rootView.findViewById(R.id.iv_photo);

		// --- Create ViewHelper
		mapHelper = new ZoomHelper(getActivity(), this.rootView, captureContainer, ivPhoto, slidingPanel);
	}
	
	public void close() {
		mapHelper.close();
	}

	public void setSlidingPanel(SlidingUpPanelLayout panel) {
		slidingPanel = panel;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layout = (useSlidingPanel ? R.layout.sliding_panel_zoomable_map : R.layout.main_container_zoomable_map);
		// --- Inflate view
		rootView = inflater.inflate(layout, container, false);

		// --- Create bitmap
		SubsamplingScaleImageView map = rootView.findViewById(R.id.iv_photo);
		map.setImage(ImageSource.resource(R.drawable.map));

		// --- Add close button listener
		rootView.findViewById(R.id.map_close_button).setOnClickListener(this::onCloseClicked);

		// --- Done
		return rootView;
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		this.slidingPanel = null;
		this.mapHelper = null;
		((ViewGroup) this.rootView).removeAllViews();
		this.rootView = null;
	}
}
