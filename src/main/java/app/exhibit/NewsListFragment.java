/*
 * Lists all news from ContentManager, newest first, in a RecyclerView backed by a
 * TeaserListAdapter, with a back button that triggers the activity's back handling. If no content
 * is loaded when the view is created, it starts EntryActivity and finishes the host activity
 * instead. Between onStart and onDestroyView it is registered on the event bus, and each
 * ContentLoadedEvent rebuilds the list while the view exists.
 */
package app.exhibit;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.ui.activity.EntryActivity;
import com.torvatec.museum.us.R;

import app.exhibition.Tour;
import app.content.ContentManager;
import app.content2.NewsDateUtils;
import analytics.AnalyticsTracker;
import org.greenrobot.eventbus.Subscribe;
import exhibit.audiolist.TeaserListAdapter;
import analytics.NewsListViewEvent;
import events.ContentLoadedEvent;
import logging.Logger;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class NewsListFragment extends Fragment
{

	private RecyclerView recyclerView;
	private boolean registered;

	private void onBackClicked(View view)
	{
		getActivity().onBackPressed();
	}

	/**
	 * Sorts newest first: if news1 is dated 1 May and news2 3 May, news1 is earlier, so 1 is
	 * returned and news1 goes after news2. News without a readable date go after all dated news.
	 * A NullPointerException is logged and the pair counts as equal.
	 */
	private static int compareNewsByDate(Tour news1, Tour news2)
	{
		try
		{
			Date date1 = news1.getDate() == null ? null : NewsDateUtils.parseDate(news1.getDate());
			Date date2 = news2.getDate() == null ? null : NewsDateUtils.parseDate(news2.getDate());
			if (date1 == null || date2 == null)
			{
				// For example, if news1 has a date and news2 has none, Boolean.compare(false,
				// true) returns -1 and news1 sorts first; two undated items compare as 0.
				return Boolean.compare(date1 == null, date2 == null);
			}
			if (date1.before(date2))
			{
				return 1;
			}
			else if (date1.after(date2))
			{
				return -1;
			}
			return 0;
		}
		catch (NullPointerException npe)
		{
			Logger.logError("Error sorting the news: %s", npe.toString());
			return 0;
		}
	}

	public static Fragment newInstance()
	{
		return new NewsListFragment();
	}

	/**
	 * Sorts the list returned by getNews in place, then replaces both the layout manager and the
	 * adapter on every call, so a refresh starts again from the top of the list.
	 */
	private void populateList()
	{
		//Reading news from content module
		List<Tour> news = ContentManager.getInstance().getContent().getNews();

		//Sortiere Objekte nach Datum
		Collections.sort(news, (news1, news2) -> compareNewsByDate(news1, news2));

		// Any running fling is stopped before the layout manager and adapter are swapped.
		recyclerView.stopScroll();
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		TeaserListAdapter adapter = new TeaserListAdapter(news, getActivity());

		recyclerView.setAdapter(adapter);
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_news, container, false);

		ImageView backButton = view.findViewById(R.id.back);
		backButton.setOnClickListener(v -> onBackClicked(v));

		recyclerView = view.findViewById(R.id.recycler_view);

		// Tracked each time the view is created, including when returning from the back stack.
		AnalyticsTracker.INSTANCE.track(new NewsListViewEvent());

		// Without loaded content the list cannot be built, so the app goes back to EntryActivity;
		// the null check guards finish() in case the fragment is already detached.
		if (ContentManager.getInstance().getContent() != null)
		{
			populateList();
		}
		else
		{
			startActivity(new Intent(getActivity(), EntryActivity.class));
			if (getActivity() != null)
			{
				getActivity().finish();
			}
		}

		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		recyclerView.removeAllViews();
		recyclerView = null;

		// Unregisters so that events are no longer delivered once the list is gone; onStart
		// registers again.
		if (registered)
		{
			MuseumApplication.eventBus.unregister(this);
			registered = false;
		}
	}

	@Subscribe
	public void refreshInformationContent(ContentLoadedEvent contentLoadedEvent)
	{

		// Events that arrive when there is no list view are ignored, because populateList writes
		// to recyclerView.
		if (recyclerView != null)
		{
			populateList();
		}
	}
}
