/*
 * Builds the home screen as a tabbed pager by handing SlideTabAbsFragment three lists of icons,
 * titles and page fragments, each built in the same order: feed, search, meetings history. Index i
 * in each list therefore describes the same tab. It also wires a menu button to the navigation
 * drawer and toggles the keyboard as pages change.
 */
package com.welvelin.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvelin.MainActivity;
import com.welvelin.R;

import java.util.ArrayList;

/**
 * A {@link Fragment} subclass.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends SlideTabAbsFragment
{

	public static final String TAG = "HomeFragment";

	/**
	 * Returns a new instance of this fragment.
	 */
	public static HomeFragment newInstance()
	{
		HomeFragment fragment = new HomeFragment();
		return fragment;
	}

	public HomeFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
    	View v = super.onCreateView(inflater, container, savedInstanceState);

		// The cast requires the hosting activity to be MainActivity; any other host throws
		// ClassCastException when the button is clicked.
		v.findViewById(R.id.menuButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).getNavigationDrawerFragment().openDrawer();
			}
		});

		return v;
    }

	@Override
	protected int getStartIndex()
	{
		// Index 0 is the feed page in getPages, so the feed opens first.
		return 0;
	}

	@Override
	protected int getOffscreenPageLimit()
	{
		// Returned for the base class as the number of neighbouring pages to keep. With three
		// tabs, 2 covers every page from any position.
		return 2;
	}

	@Override
	protected ArrayList<Integer> getPagesImages()
	{
		ArrayList<Integer> images = new ArrayList<Integer>();
		images.add(R.drawable.selector_ic_home_feed);
		images.add(R.drawable.selector_ic_home_search);
		images.add(R.drawable.selector_ic_home_meetings);
		return images;
	}

	@Override
	protected ArrayList<String> getPagesTitles()
	{
		ArrayList<String> titles = new ArrayList<String>();
		titles.add(getString(R.string.title_home_feed));
		titles.add(getString(R.string.title_search));
		titles.add(getString(R.string.title_meeting_pages));
		return  titles;
	}

	@Override
	protected ArrayList<Fragment> getPages()
	{
		// Order must stay in step with getPagesImages and getPagesTitles, or tabs would show the
		// wrong icon or title.
		ArrayList<Fragment> pages = new ArrayList<>();
		pages.add(HomeFeedFragment.newInstance());
		pages.add(SearchFragment.newInstance());
		pages.add(HistoryFragment.newInstance());
		return pages;
	}

	@Override
	protected String getTitle()
	{
		return getString(R.string.app_name);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_home;
	}

	@Override
	public void onPageSelected(Fragment fragment, int pos)
	{
		super.onPageSelected(fragment, pos);

		try
		{
			// The keyboard is shown only on the search tab and hidden on the others. Any exception
			// here is only printed, so the page change still completes.
			if(fragment instanceof SearchFragment) {
				((SearchFragment)fragment).showKeyboard();
			} else {
				hideKeyboard();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
