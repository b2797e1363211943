/*
 * Shows visitor-information entries built from the loaded content model in a RecyclerView, plus a
 * menu button driven by a ZoomHelper. The list is built from onCreateView and again whenever a
 * ContentLoadedEvent arrives on the event bus; a MoreEvent opens the helper. Registration happens
 * in onStart and ends in onDestroyView, and the registered flag keeps the bus from holding this
 * fragment twice. initHelper must run after onCreateView, because it needs rootView and
 * menuButton. openCount is a counter that callers adjust; the fragment itself only stores it.
 */
package com.torvatec.museum.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import exhibit.audiolist.MoreListAdapter;
import org.greenrobot.eventbus.Subscribe;
import app.museum.Environment;
import events.ContentLoadedEvent;
import events.MoreEvent;
import app.ui.toolbar.ZoomHelper;
import app.content2.MoreIcons;
import app.content.ContentManager;
import app.exhibition.Content;
import app.exhibition.MoreItem;

import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.datalayer.model.General;
import com.torvatec.museum.ui.activity.EntryActivity;
import com.torvatec.museum.us.R;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends Fragment {
	// --- rootView
	private View rootView;
	/**
	 * True while this fragment is registered on the event bus.
	 */
	private boolean registered;

	// --- Counter of opened additional views
	private int openCount = 0;

	// --- The menu
	private RecyclerView recyclerView;
	
	// --- Menu button and its helper
	private ZoomHelper moreHelper;
	private ImageButton menuButton;

	public int getOpenCount() {
		return openCount;
	}

	public void incrementOpenCount() {
		this.openCount++;
	}
	
	/**
	 * Not bounded: a decrement without a matching increment leaves the count negative.
	 */
	public void decrementOpenCount() {
		this.openCount--;
	}

	/**
	 * Only disables touch handling; requires initHelper to have run.
	 */
	public void resetHelper() {
		this.moreHelper.setTouchEnabled(false);
	}

	public void initHelper(View captureContainer) {
		this.moreHelper = new ZoomHelper(this.getActivity(), this.rootView, captureContainer, this.menuButton);
	}

	@Subscribe
	public void open(MoreEvent event) {
		this.moreHelper.open();
	}

	public void closeMenu() {
		this.moreHelper.close();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// --- Layout file
		int layout = R.layout.fragment_more;
		// --- Inflate view
		this.rootView = inflater.inflate(layout, container, false);

		this.recyclerView = this.rootView.findViewById(R.id.more_recycler_view);

		// use a linear layout manager
		LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
		this.recyclerView.setLayoutManager(layoutManager);

		// - Button 
		this.menuButton = rootView.findViewById(R.id.fragment_more_button);

		// Called directly with a null event, so the list is filled before any ContentLoadedEvent;
		// updateContent never reads its argument.
		this.updateContent(null);
		return this.rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		this.menuButton = null;
		this.moreHelper = null;
		
		// - Clear recycler views
		this.recyclerView.removeAllViews();
		this.recyclerView = null;
		
		// - Clear root view
		((ViewGroup)this.rootView).removeAllViews();
		this.rootView = null;

		// Unregistering here matches the registration in onStart and clears the flag, so a later
		// onStart can register again.
		if (this.registered) {
			MuseumApplication.eventBus.unregister(this);
			this.registered = false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (!this.registered) {
			MuseumApplication.eventBus.register(this);
			this.registered = true;
		}
	}
	
	@Subscribe
	public void updateContent(ContentLoadedEvent event) {
		// Returns early when an event arrives while no view exists, for example after onDestroyView.
		if (this.rootView == null) {
			return;
		}

		// With no content loaded, the user is sent to EntryActivity and this activity is finished,
		// so no list is built.
		Content content = ContentManager.getInstance().getContent();
		if (content == null) {
			Intent intent = new Intent(this.getActivity(), EntryActivity.class);
			this.getActivity().startActivity(intent);
			this.getActivity().finish();
			return;
		}

		General general = content.getGeneral();

		List<MoreItem> languageList = new ArrayList<>();
		String[] names = getResources().getStringArray(R.array.language_array);
		for (String language : names) { languageList.add(new MoreItem(-1, language, null,1, null, null)); }

		// --- Create content from the general model
		List<MoreItem> moreItems = new ArrayList<>();
		// Entries with id -1 and 0 as fourth argument carry only a title and start their groups.
		// The rest use 1, take their icon from MoreIcons by id, and take their body text from the
		// General model.
		moreItems.add(new MoreItem(-1, this.getString(R.string.more_visitor_information), null ,0, null, null));

		moreItems.add(new MoreItem(0, this.getString(R.string.opening_hours), MoreIcons.getIcon(0),1, null, general.getOpeningHours()));
		moreItems.add(new MoreItem(1, this.getString(R.string.more_entry_prices), MoreIcons.getIcon(1),1, null, general.getEntryPrices()));
		moreItems.add(new MoreItem(2, this.getString(R.string.more_directions_and_parking),	MoreIcons.getIcon(2),1, null,	general.getDirectionsAndParking()));
		moreItems.add(new MoreItem(3, this.getString(R.string.more_public_transportation), MoreIcons.getIcon(3),1, null, general.getPublicTransportation()));

		moreItems.add(new MoreItem(4, this.getString(R.string.more_disabled_access), MoreIcons.getIcon(4),1, null, general.getDisabledAccess()));
		moreItems.add(new MoreItem(5, this.getString(R.string.more_guided_tours), MoreIcons.getIcon(5),1, null, general.getGuidedTours()));
		moreItems.add(new MoreItem(6, this.getString(R.string.more_food_and_drinks), MoreIcons.getIcon(6),1, null, general.getFoodAndDrinks()));
		moreItems.add(new MoreItem(7, this.getString(R.string.more_shop), MoreIcons.getIcon(7),1, null, general.getShop()));

		moreItems.add(new MoreItem(8, this.getString(R.string.more_education), MoreIcons.getIcon(8),1, null, general.getEducation()));
		moreItems.add(new MoreItem(9, this.getString(R.string.more_facility_booking), MoreIcons.getIcon(9),1, null, general.getFacilityBooking()));

		moreItems.add(new MoreItem(10, this.getString(R.string.more_photography), MoreIcons.getIcon(10),1, null, general.getPhotography()));
		moreItems.add(new MoreItem(11, this.getString(R.string.more_house_rules), MoreIcons.getIcon(11),1, null, general.getHouseRules()));
		moreItems.add(new MoreItem(12, this.getString(R.string.more_contact), MoreIcons.getIcon(12),1, null, general.getContact()));

		moreItems.add(new MoreItem(-1, this.getString(R.string.more_other), null,0, null, null));
		moreItems.add(new MoreItem(13, this.getString(R.string.more_imprint), MoreIcons.getIcon(13),1, null, general.getImprint()));

		// Only in the China environment does the privacy text come from a string resource instead
		// of the model, and only there is an extra terms-of-use entry with id 16 added.
		if(Environment.instance.isChina()){
		    moreItems.add(new MoreItem(14, this.getString(R.string.more_data_privacy), MoreIcons.getIcon(14),1, null, this.getString(R.string.china_body_privacy_policy)));
            moreItems.add(new MoreItem(16, this.getString(R.string.more_terms_of_use), MoreIcons.getIcon(16),1, null, this.getString(R.string.more_body_terms_of_use)));
        } else {
            moreItems.add(new MoreItem(14, this.getString(R.string.more_data_privacy), MoreIcons.getIcon(14),1, null, general.getDataPrivacy()));
        }
		moreItems.add(new MoreItem(15, this.getString(R.string.more_analytics), MoreIcons.getIcon(15),1, null, general.getAnalytics()));

		// The version row uses the two-argument constructor with a fixed text. After it, a new
		// adapter is built from the list and replaces the previous one on every call.
		moreItems.add(new MoreItem(this.getString(R.string.more_app_version), "1.3.2 (45)"));

		// - Create adapter
		MoreListAdapter adapter = new MoreListAdapter(this.getActivity(), moreItems);

		// - Set adapter
		recyclerView.setAdapter(adapter);
	}
}
