/*
 * Shows a pull-to-refresh list of home feed items fetched for a latitude and longitude, and opens
 * a different screen for each item type when one is tapped. init runs once when the activity is
 * created and again on every swipe. It starts the progress indicator, picks coordinates, and asks
 * DaoUtil for the feed. The callback then either fills the list through loadAdapter or clears it,
 * and stops the indicator either way. The progress overrides use the swipe layout's spinner once
 * the view exists.
 */
package com.welvelin.fragments;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvelin.R;
import com.welvelin.adapters.HomeFeedItemListAdapter;
import com.welvelin.connectivity.DaoUtil;
import com.welvelin.models.City;
import com.welvelin.models.Event;
import com.welvelin.models.HomeFeedItem;
import com.welvelin.models.HomeFeedLink;
import com.welvelin.models.Person;
import com.welvelin.models.PersonActivity;
import com.welvelin.util.DisplayUtils;
import com.welvelin.util.LocationUtils;
import com.welvelin.util.Navigator;

import java.util.ArrayList;

public class HomeFeedFragment extends BaseFragment implements
		AdapterView.OnItemClickListener
{
	public static final String TAG = "HomeFeedFragment";

	/**
	 * Set in onCreateView and read by the feed callbacks. loadAdapter checks it for null, but the
	 * error callback uses it directly.
	 */
	ListView listView;
	private SwipeRefreshLayout swipeLayout;

	/**
	 * Returns a new instance of this fragment.
	 */
	public static HomeFeedFragment newInstance()
	{
		HomeFeedFragment fragment = new HomeFeedFragment();
		return fragment;
	}

	public HomeFeedFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		final View rootView = inflater.inflate(R.layout.list_with_loading,
				container, false);

		listView = (ListView) rootView.findViewById(R.id.listView);

		listView.setOnItemClickListener(this);

		swipeLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);

		// The spinner starts 32dp above the top edge, which keeps it hidden, and travels to 32dp
		// below it.
		swipeLayout.setProgressViewOffset(false,
				DisplayUtils.convertDpToPixel(getActivity(), -32),
				DisplayUtils.convertDpToPixel(getActivity(), 32));

		swipeLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
				{
					@Override
					public void onRefresh()
					{
						// A swipe reruns the same fetch as the first load, so the whole adapter is
						// replaced rather than appended to.
						init();
					}
				});

		swipeLayout.setColorSchemeResources(R.color.refresh_bar_color_1,
				R.color.refresh_bar_color_2, R.color.refresh_bar_color_3,
				R.color.refresh_bar_color_4);

		return rootView;
	}

	@Override
	public void stopProgressBar()
	{
		// The base indicator is always stopped, so this works whichever indicator startProgressBar
		// chose.
		super.stopProgressBar();

		if (swipeLayout != null)
		{
			swipeLayout.setRefreshing(false);
		}
	}

	@Override
	public void startProgressBar()
	{
		// Before onCreateView has run, swipeLayout is null, so the base class indicator is used
		// instead.
		if (swipeLayout != null)
		{
			swipeLayout.setRefreshing(true);
		}
		else
		{
			super.startProgressBar();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// This runs after onCreateView, so listView and swipeLayout are already set when the first
		// fetch starts.
		init();
	}

	protected void init()
	{
		startProgressBar();

		Location myLocation = LocationUtils.getLastLocation(getActivity());

		double lat;

		// Each coordinate is resolved on its own: the device's last location first, then the
		// user's stored value if it is nonzero, then a fixed fallback. A stored 0 counts as unset.
		// With no location, a stored lat of 0 and a stored lon of 5, the result is lat 39.21 and
		// lon 5.
		if (myLocation != null)
		{
			lat = myLocation.getLatitude();
		}
		else if (getCurrentUser().getLat() != 0)
		{
			lat = getCurrentUser().getLat();
		}
		else
		{
			lat = 39.21f;
		}

		double lon;

		if (myLocation != null)
		{
			lon = myLocation.getLongitude();
		}
		else if (getCurrentUser().getLon() != 0)
		{
			lon = getCurrentUser().getLon();
		}
		else
		{
			lon = 9.12f;
		}

		DaoUtil.getHomeFeed(lat, lon,
				new DaoUtil.OnConnectionResponseListener<ArrayList<HomeFeedItem>>()
				{
					@Override
					public void onConnectionResponseSuccess(
							ArrayList<HomeFeedItem> items)
					{
						loadAdapter(items);
						stopProgressBar();
					}

					@Override
					public void onConnectionResponseError(String message)
					{
						// On error the list is emptied instead of keeping items from an earlier
						// load.
						listView.setAdapter(null);
						stopProgressBar();
					}
				});
	}

	protected void loadAdapter(ArrayList<HomeFeedItem> items)
	{
		if (listView != null)
		{
			HomeFeedItemListAdapter adapter = new HomeFeedItemListAdapter(
					getActivity(), 0, items);

			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		try
		{
			HomeFeedItem item = (HomeFeedItem) parent
					.getItemAtPosition(position);

			// The type decides the cast of getObject(). A mismatched object, or a null item,
			// throws, and the exception is caught below, so the tap does nothing.
			switch (item.getType())
			{
			case ACTIVITY:
				PersonActivity personActivity = (PersonActivity) item
						.getObject();
				openMeetingPage(personActivity);
				break;

			case LF:
				Person localFriend = (Person) item.getObject();
				openMeetingPage(localFriend);
				break;

			case CITY:
				// The indicator is started and stopped around a single navigation call, so it
				// shows only briefly.
				startProgressBar();
				City city = (City) item.getObject();

				Navigator.openSearchPage(getActivity(), city.getName());
				stopProgressBar();
				break;
			case LINK:
				HomeFeedLink link = (HomeFeedLink) item.getObject();

				Navigator.openHtmlPage(getActivity(), link.getTitle(),
						link.getPageUrl());
				break;

			case EVENT:
				Event event = (Event) item.getObject();
				Navigator.openEvent(getActivity(), event);
				break;

			default:
				break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
