/*
 * Shows one more-section item: its title in the header and in a scrolling toolbar line, its
 * description, an optional web link and an optional header image that opens the image gallery.
 * newInstance stores the item in the arguments, onCreate reads it back, and onCreateView looks up
 * the views and then calls updateContent(null) for the first binding. Between onStart and
 * onDestroyView the fragment is registered on the app event bus, and each ContentLoadedEvent
 * reloads the item and binds it again. The analytics view event is tracked once per fragment
 * instance, even when the view is re-created.
 */
package app.exhibit;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.ui.activity.ImageGalleryActivity;
import com.torvatec.museum.us.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.exhibition.MoreItem;
import app.exhibition.MoreLink;
import app.image.AudioPlayerHandle;
import app.museum.DurationFormatter;
import app.museum.ImageLoader;
import app.museum.TypefaceLoader;
import app.content.ContentManager;
import app.ui.toolbar.ToolbarHelper;
import analytics.AnalyticsTracker;
import org.greenrobot.eventbus.Subscribe;
import analytics.MoreDetailViewEvent;
import privacy.PrivacySettings;
import events.ContentLoadedEvent;
import logging.Logger;

import java.util.Locale;

public class MoreDetailFragment extends Fragment
{

	private ImageView headerImage;
	private TextView toolbarText;
	private TextView headerText;
	private TextView moreText;
	private TextView moreLink;
	private ImageView moreLinkIndicator;
	private NestedScrollView scrollView;
	private MoreItem item;
	private View rootView;
	/**
	 * Makes sure register and unregister each run once, because onStart can run several times
	 * while the view exists.
	 */
	private boolean registered;
	private CollapsingToolbarLayout collapsingToolbar;
	private AppBarLayout appBar;
	/**
	 * Not reset in onDestroyView, so a view re-created from the back stack does not track the view
	 * event again.
	 */
	private boolean viewNameSent;

	/**
	 * Handle from obtainPreviewHolder for the header image load; null until an image URL is loaded
	 * and after the view is destroyed.
	 */
	private AudioPlayerHandle imageRequest;

	private void hideMoreLink()
	{
		moreLink.setVisibility(View.GONE);
		moreLinkIndicator.setVisibility(View.GONE);
	}

	/**
	 * Writes the new switch state to PrivacySettings; requireContext throws if the fragment is no
	 * longer attached.
	 */
	private void onTrackSwitchChanged(CompoundButton compoundButton, boolean isChecked)
	{
		PrivacySettings.INSTANCE.setEnabled(MuseumApplication.getContext(), isChecked, requireContext());
	}

	private void onMoreLinkClick(MoreLink link, View view)
	{
		openUrl(link.getUrl());
	}

	private void onHeaderImageClick(View view)
	{
		// The gallery opens only when the header image holds a tag stored under its own view id,
		// starting at index 0 with the map content type and this item's id.
		if (headerImage.getTag(headerImage.getId()) != null)
		{
			Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
			intent.putExtra("com.torvatec.museum.gallery.image.selected", 0);
			intent.putExtra("com.torvatec.museum.gallery.image.type", ImageGalleryActivity.CONTENT_MAP);
			intent.putExtra("com.torvatec.museum.gallery.image.system.id", Long.valueOf(item.getId()));
			startActivity(intent);
		}
	}

	/**
	 * The item travels as a Parcelable under the key "Item", which onCreate reads back, so it is
	 * restored when the system re-creates the fragment.
	 */
	public static MoreDetailFragment newInstance(MoreItem item)
	{
		final MoreDetailFragment fragment = new MoreDetailFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable("Item", item);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * If no app can handle the ACTION_VIEW intent, the exception is logged and a toast is shown
	 * instead of crashing.
	 */
	private void openUrl(String url)
	{
		try
		{
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			requireActivity().startActivity(intent);
		} catch (ActivityNotFoundException ex)
		{
			Logger.logException(ex);
			Toast.makeText(this.getContext(), "This URL is invalid", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (!registered)
		{
			MuseumApplication.eventBus.register(this);
			registered = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The fragment must be created through newInstance; without arguments getArguments()
		// returns null and this line throws.
		item = getArguments().getParcelable("Item");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_more_detail, container, false);
		appBar = rootView.findViewById(R.id.appbar);
		scrollView = rootView.findViewById(R.id.nested_scroll_view);
		collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);
		collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
		collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
		headerText = rootView.findViewById(R.id.header_text);
		toolbarText = rootView.findViewById(R.id.toolbar_text);

		// One bold typeface, loaded by its string resource name, is used for both the expanded and
		// the collapsed title.
		final Typeface boldPro = TypefaceLoader.loadTypeface(getString(R.string.bmw_global_pro_bold), getActivity());
		collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
		collapsingToolbar.setExpandedTitleTypeface(boldPro);
		collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
		collapsingToolbar.setCollapsedTitleTypeface(boldPro);

		moreText = rootView.findViewById(R.id.more_text);
		moreLink = rootView.findViewById(R.id.more_link);
		moreLinkIndicator = rootView.findViewById(R.id.more_link_indicator);

		// Must run after every view field above is set, because updateContent uses them all; a
		// null event binds the item without reloading it.
		updateContent(null);
		ToolbarHelper.setupBackNavigation(getActivity(), rootView, toolbarText);

		// Only the item with id 15 shows the analytics opt-in row. The switch is set from the
		// stored setting before its listener is attached, so this first setChecked does not write
		// the setting back.
		if (item.getId() == 15)
		{
			rootView.findViewById(R.id.allow_analytics).setVisibility(View.VISIBLE);
			SwitchCompat trackSwitch = rootView.findViewById(R.id.track_switch);
			trackSwitch.setChecked(PrivacySettings.INSTANCE.isEnabled());
			trackSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onTrackSwitchChanged(buttonView, isChecked));
		}

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The pending image request is returned before the field is cleared; the same call is made
		// on every rebind in updateContent.
		ContentManager.getInstance().recycleFullImage(imageRequest);
		imageRequest = null;
		rootView = null;

		if (headerImage != null)
		{
			// Clearing the drawable means the detached image view no longer holds the loaded
			// bitmap.
			headerImage.setImageDrawable(null);
		}

		headerImage = null;
		collapsingToolbar = null;
		moreText = null;
		moreLink = null;
		moreLinkIndicator = null;
		appBar = null;
		scrollView.removeAllViews();
		scrollView = null;
		toolbarText = null;
		headerText = null;

		// Unregistering here means events after the view is gone are not delivered; onStart
		// registers again if the fragment comes back.
		if (registered)
		{
			MuseumApplication.eventBus.unregister(this);
			registered = false;
		}
	}

	@Subscribe
	public void updateContent(ContentLoadedEvent contentLoadedEvent)
	{
		// Events that arrive while no view exists are ignored, because every step below writes to
		// views.
		if (rootView == null)
		{
			return;
		}

		if (contentLoadedEvent != null)
		{
			// Only a real content event reloads the item; the first binding from onCreateView
			// passes null and keeps the argument data.
			item.reload();
		}

		if (ContentManager.getInstance().isShowingImages())
		{
			ContentManager.getInstance().setShowingImages(false);
		}

		MoreLink link = item.getLink();

		String title = item.getTitle();
		// The header shows the title in upper case for the default locale, while the toolbar keeps
		// the original case; both go through DurationFormatter.
		headerText.setText(DurationFormatter.format(title.toUpperCase(Locale.getDefault())));
		toolbarText.setText(DurationFormatter.format(title));

		if (!viewNameSent)
		{
			MoreDetailViewEvent event = new MoreDetailViewEvent();
			event.getParams().put("MoreDetailViewName", item.getViewName());
			AnalyticsTracker.INSTANCE.track(event);
			viewNameSent = true;
		}

		// A marquee works only on a single-line, selected TextView; a repeat limit of -1 makes it
		// scroll without end.
		toolbarText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		toolbarText.setSingleLine(true);
		toolbarText.setMarqueeRepeatLimit(-1);
		toolbarText.setSelected(true);

		moreText.setText(item.getDescription());

		// The link row is shown only when the URL is non-null and matches Patterns.WEB_URL;
		// otherwise both the text and the indicator are hidden.
		if (link != null && link.getUrl() != null && Patterns.WEB_URL.matcher(link.getUrl()).matches())
		{
			moreLink.setVisibility(View.VISIBLE);
			moreLinkIndicator.setVisibility(View.VISIBLE);
			moreLink.setOnClickListener(view -> onMoreLinkClick(link, view));
		}
		else
		{
			hideMoreLink();
		}

		headerImage = rootView.findViewById(R.id.collapsing_header);

		// With no image URL, the app bar is collapsed and nested scrolling is turned off, so
		// scrolling cannot expand an empty header.
		if (link == null || link.getImageUrl() == null || link.getImageUrl().isEmpty())
		{
			appBar.setExpanded(false);
			ViewCompat.setNestedScrollingEnabled(scrollView, false);
		}
		else
		{
			// Kept in a field so the next update or onDestroyView can hand it back to ContentManager.
			ContentManager.getInstance().recycleFullImage(imageRequest);
			// Each rebind with an image takes a new holder for this image view and passes it to
			// ImageLoader with the placeholder drawable.
			imageRequest = ContentManager.getInstance().obtainPreviewHolder(headerImage);
			ImageLoader.load(getContext(), link.getImageUrl(),
					headerImage, R.drawable.content_image_placeholder, imageRequest);
			headerImage.setOnClickListener(view -> onHeaderImageClick(view));
		}
	}
}
