/*
 * Builds the drawer's menu from a fixed item array and finds the enclosing DrawerLayout once the
 * activity is created. On a tap it closes the drawer and starts the matching screen. The same
 * array feeds the adapter and is indexed by the click position, so row order and array order
 * always match.
 */
package com.welvelin.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvelin.R;
import com.welvelin.adapters.SlideMenuItemAdapter;
import com.welvelin.car.CarCollecDataActivity;
import com.welvelin.models.SlideMenuItem;
import com.welvelin.util.Navigator;

/**
 * The main screen's drawer: the own profile, discovery, the car recommendations and about. It
 * sits in the DrawerLayout of activity_main.
 */
public class NavigationDrawerFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	public static final String TAG = "NavigationDrawerFragment";

	/**
	 * The array is static and shared by all instances. Each item pairs a platform icon with a
	 * title string id, and that id is also the key the click switch uses.
	 */
	private static final SlideMenuItem[] MENU_ITEMS = {
			new SlideMenuItem(android.R.drawable.ic_menu_myplaces, R.string.my_profile),
			new SlideMenuItem(android.R.drawable.ic_menu_compass, R.string.title_discovery),
			new SlideMenuItem(android.R.drawable.ic_menu_directions, R.string.fiware_genius),
			new SlideMenuItem(android.R.drawable.ic_menu_info_details, R.string.title_about)
	};

	private DrawerLayout mDrawerLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		listView.setAdapter(new SlideMenuItemAdapter(getActivity(), 0, MENU_ITEMS));
		listView.setOnItemClickListener(this);
		return listView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The layout is looked up in the activity rather than in this fragment's view, because the
		// drawer layout encloses the fragment. Until this runs the field is null, so openDrawer
		// and onItemClick must not be called before it.
		mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
	}

	/**
	 * Opens and closes without the slide animation: it is run by drawing, so a host that does
	 * not draw (Robolectric) would never see the drawer move.
	 */
	public void openDrawer() {
		mDrawerLayout.openDrawer(GravityCompat.START, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The drawer is shut at once, as openDrawer opens it, before the next screen is started.
		mDrawerLayout.closeDrawer(GravityCompat.START, false);

		// Switching on the title id rather than the position keeps each action tied to its item if
		// the array is reordered. An id with no case only closes the drawer.
		switch (MENU_ITEMS[position].getTitleResId()) {
			case R.string.my_profile:
				Navigator.openPersonInfo(getActivity(), getCurrentUser());
				break;
			case R.string.title_discovery:
				Navigator.openDiscoveryMoreActivity(getActivity());
				break;
			case R.string.fiware_genius:
				startActivity(new Intent(getActivity(), CarCollecDataActivity.class));
				break;
			case R.string.title_about:
				Navigator.openAboutActivity(getActivity());
				break;
		}
	}
}
