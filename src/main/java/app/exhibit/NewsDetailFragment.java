/*
 * Shows one news entry: a swipeable header image pager with a dot indicator, the title, a
 * formatted date, the description and an optional web link. newInstance puts the entry in the
 * arguments; onCreate reads it, and onCreateView reads it again after onDestroyView has cleared
 * it. updateContent(null) does the first binding through setupPager, bindContent and setupLink.
 * Each ContentLoadedEvent fetches the entry again by id from ContentManager and removes the
 * fragment if the entry is gone. A single tap on the pager, recognised by a GestureDetector, opens
 * the current image in the gallery.
 */
package app.exhibit;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.ui.activity.ImageGalleryActivity;
import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.ui.custom.CircleIndicator;
import com.torvatec.museum.us.R;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.exhibition.Tour;
import app.content.ContentManager;
import app.content2.NewsDateUtils;
import app.museum.DurationFormatter;
import app.museum.FragmentNav;
import app.museum.TypefaceLoader;
import app.ui.toolbar.ToolbarHelper;
import analytics.AnalyticsTracker;
import org.greenrobot.eventbus.Subscribe;
import exhibit.audiolist.HeaderImagePagerAdapter;
import analytics.ArticleViewEvent;
import events.ContentLoadedEvent;

public class NewsDetailFragment extends Fragment
{

	private Tour newsItem;
	private ViewPager newsPager;
	private CircleIndicator indicator;
	private TextView description;
	private TextView date;
	private TextView link;
	private ImageView linkIndicator;
	private boolean registered;
	private HeaderImagePagerAdapter adapter;
	private TextView headerText;
	private TextView toolbarText;
	/**
	 * Tells setupPager whether to build a new adapter or only swap its image ids; it is reset in
	 * onDestroyView so a re-created view gets a fresh adapter.
	 */
	private boolean adapterSet;

	private void hideLink()
	{
		link.setVisibility(View.GONE);
		linkIndicator.setVisibility(View.GONE);
	}

	private static boolean handleTouch(GestureDetector detector, View v, MotionEvent event)
	{
		// Every touch goes to the detector so that it can recognise confirmed single taps.
		detector.onTouchEvent(event);
		return false; // returning false leaves the event to the pager as well
	}

	private void openLink(View view)
	{
		Uri uri = Uri.parse(newsItem.getLink());

		Intent newsLinkIntent = new Intent(Intent.ACTION_VIEW, uri);

		getActivity().startActivity(newsLinkIntent);
	}

	public static NewsDetailFragment newInstance(Tour newsItem)
	{
		final NewsDetailFragment fragment = new NewsDetailFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable("newsItem", newsItem);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * The result is returned from onSingleTapConfirmed. It is true only when the pager is already
	 * gone, and false in every other case, including when the gallery is opened.
	 */
	private boolean openImageGallery()
	{
		if (newsPager == null)
		{
			return true;
		}

		// The current page is found by a view tag equal to the pager's current position; no match
		// means that page is not laid out, and nothing happens.
		View view = newsPager.findViewWithTag(newsPager.getCurrentItem());
		if (view == null)
		{
			return false;
		}
		View imageView = view.findViewById(R.id.image);
		if (imageView == null)
		{
			return false;
		}

		// As in the other detail screen, the gallery opens only for an image view tagged under its
		// own id, starting at the current page with the tour content type.
		if (imageView.getTag(imageView.getId()) != null)
		{
			Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
			intent.putExtra("com.torvatec.museum.gallery.image.selected", newsPager.getCurrentItem());
			intent.putExtra("com.torvatec.museum.gallery.image.type", ImageGalleryActivity.CONTENT_TOUR);
			intent.putExtra("com.torvatec.museum.gallery.image.system.id", newsItem.getId());
			startActivity(intent);
		}
		return false;
	}

	private void setupLink()
	{
		// A null link hides both the link text and its indicator.
		if (newsItem.getLink() == null)
		{
			hideLink();
		}
		else
		{
			if (Patterns.WEB_URL.matcher(newsItem.getLink()).matches())
			{
				link.setVisibility(View.VISIBLE);
				linkIndicator.setVisibility(View.VISIBLE);
				link.setOnClickListener(view -> openLink(view));
			}
		}
	}

	private void bindContent()
	{
		String title = newsItem.getTitle();

		// The header shows the raw title, while the toolbar copy goes through DurationFormatter
		// and scrolls as a single-line marquee.
		headerText.setText(title);
		toolbarText.setText(DurationFormatter.format(title));
		toolbarText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		toolbarText.setSingleLine(true);
		toolbarText.setMarqueeRepeatLimit(-1);
		toolbarText.setSelected(true);

		// The date line is built from both the date and the source of the entry.
		date.setText(NewsDateUtils.formatDate(newsItem.getDate(), newsItem.getSource()));
		description.setText(newsItem.getDescription());
	}

	private void setupPager()
	{
		// The first call creates the adapter and attaches the indicator to the pager; later calls
		// only hand the adapter the new image list.
		if (!adapterSet)
		{
			adapter = new HeaderImagePagerAdapter(getActivity(), newsItem.getImages());
			newsPager.setAdapter(adapter);
			indicator.setViewPager(newsPager);
			adapterSet = true;
		}
		else
		{
			adapter.setImageIds(newsItem.getImages());
		}

		// For example, one image leaves the indicator INVISIBLE, so it keeps its layout space but
		// shows no dot, while three images make it VISIBLE.
		if (newsItem.getImages().size() <= 1)
		{
			indicator.setVisibility(View.INVISIBLE);
		}
		else
		{
			indicator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Registers only once per view lifetime, even though onStart can repeat.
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
		newsItem = getArguments().getParcelable("newsItem");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_news_detail, container, false);
		// onDestroyView drops the item, so a view re-created from the back stack reads it again.
		if (newsItem == null)
		{
			newsItem = getArguments().getParcelable("newsItem");
		}

		this.newsPager = v.findViewById(R.id.news_viewpager);
		this.date = v.findViewById(R.id.date);
		this.description = v.findViewById(R.id.description);
		this.link = v.findViewById(R.id.link);
		this.linkIndicator = v.findViewById(R.id.link_indicator);

		// The same bold typeface is used for both the collapsed and the expanded toolbar title.
		final Typeface bmwGlobal = TypefaceLoader.loadTypeface(getString(R.string.bmw_global_pro_bold), getActivity());
		CollapsingToolbarLayout collapsingToolbar = v.findViewById(R.id.collapsing_toolbar);
		toolbarText = v.findViewById(R.id.toolbar_text);
		headerText = v.findViewById(R.id.news_detail_header_text);

		collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
		collapsingToolbar.setCollapsedTitleTypeface(bmwGlobal);
		collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
		collapsingToolbar.setExpandedTitleTypeface(bmwGlobal);

		ToolbarHelper.setupBackNavigation(getActivity(), v, toolbarText);

		indicator = v.findViewById(R.id.news_viewpager_indicator);

		// check for single taps and open image (slideshow) in gallery
		final GestureDetector detector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				return openImageGallery();
			}
		});

		// The touch listener returns false, so swipes still reach the pager while taps go to the
		// gallery logic.
		newsPager.setOnTouchListener((view, motionEvent) -> handleTouch(detector, view, motionEvent));

		// Tracked on every onCreateView, so coming back to this screen from the back stack sends
		// the article event again.
		ArticleViewEvent event = new ArticleViewEvent();
		event.getParams().put("NewsArticleTitle", newsItem.getArticleTitle());
		AnalyticsTracker.INSTANCE.track(event);

		// A null event skips the refresh branch and binds the entry read from the arguments.
		updateContent(null);
		return v;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The entry is dropped with the views, which is why onCreateView reads it from the
		// arguments again.
		newsItem = null;
		description = null;
		indicator.removeAllViews();
		indicator = null;
		newsPager.removeAllViews();
		newsPager = null;
		date = null;
		link = null;
		linkIndicator = null;
		toolbarText = null;
		headerText = null;
		// The adapter clears its image requests before it is dropped, and adapterSet goes back to
		// false so the next view builds a new one.
		adapter.clearRequests();
		adapter = null;
		adapterSet = false;
		if (getView() != null)
		{
			((ViewGroup) getView()).removeAllViews();
		}

		if (registered)
		{
			MuseumApplication.eventBus.unregister(this);
			registered = false;
		}
	}

	@Subscribe
	public void updateContent(ContentLoadedEvent contentLoadedEvent)
	{

		if (contentLoadedEvent != null)
		{
			ContentManager contentManager = ContentManager.getInstance();

			// While the showing-images flag is set, it is cleared and this event is used up
			// without rebinding.
			if (contentManager.isShowingImages())
			{
				contentManager.setShowingImages(false);
				return;
			}

			if (newsItem == null)
			{
				FragmentNav.removeFragment(getActivity(), this);
				return;
			}

			// Fetching the entry again by id picks up the reloaded content; a null result means
			// the entry no longer exists.
			newsItem = contentManager.findTour(newsItem.getId());

			if (newsItem == null)
			{
				((MainActivity) getActivity()).collapsePanel();
				FragmentNav.removeFragment(getActivity(), this);
				return;
			}
		}

		// Order matters: the pager and indicator come first, then the texts, then the link row,
		// all from the current newsItem.
		setupPager();
		bindContent();
		setupLink();
	}
}
