/*
 * Searches person activities by city or by coordinates and shows them both as a list in a sliding
 * panel and as map markers. Both startSearchDao overrides call DaoUtil.searchActivities. A
 * non-empty response goes to showSearchActivitiesResults; an empty or null response, or an error,
 * clears the list and the map, then shows a no-results popup or a connection error.
 * showSearchActivitiesResults sets list visibility, panel state, map padding, the count text and
 * the row handlers, then refreshMapItems adds the markers. It works with mSlidingUpPanel, mMap and
 * numResults inherited from SearchMapAbsFragment.
 */
package com.welvelin.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.welvelin.R;
import com.welvelin.adapters.PersonActivityListAdapter;
import com.welvelin.connectivity.DaoUtil;
import com.welvelin.models.Person;
import com.welvelin.models.PersonActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

public class SearchActivityMapFragment extends SearchMapAbsFragment {

    /**
     * Holds the list most recently passed to showSearchActivitiesResults, including the empty list
     * from clearSearchResults.
     */
    private ArrayList<PersonActivity> lastSearchActvitiesResult;


    public static SearchActivityMapFragment newInstance(String searchCity, SearchSlidingFragment.OnSearchEventListener onMapMovedListener) {

        SearchActivityMapFragment fragment = new SearchActivityMapFragment();

        Bundle args = new Bundle();
        args.putString("SearchCity", searchCity);
        fragment.setArguments(args);
        fragment.setOnMapMovedListener(onMapMovedListener);

        return fragment;
    }


    @Override
    protected void startSearchDao(String searchCity){

        startProgressBar();

        DaoUtil.searchActivities(searchCity, new DaoUtil.OnConnectionResponseListener<ArrayList<PersonActivity>>() {
            @Override
            public void onConnectionResponseSuccess(ArrayList<PersonActivity> response) {
                stopProgressBar();

                if (response != null && !response.isEmpty()){
                    // A city search always asks for the panel to open (true) and keeps the
                    // existing markers (false).
                    showSearchActivitiesResults(response, true, false);
                } else {
                    // Clearing first collapses the panel and empties the list and the map, so the
                    // popup never appears over stale results.
                    clearSearchResults();
                    showNoResultsPopup();
                }
            }

            @Override
            public void onConnectionResponseError(String message) {
                stopProgressBar();
                // A failed request also removes the previous results before the error is shown.
                clearSearchResults();
                showConnectionError();
            }
        });
    }


    @Override
    protected void startSearchDao(double lat, double lon, final boolean openPanel, final boolean resetMap){

        startProgressBar();

        DaoUtil.searchActivities(lat, lon, new DaoUtil.OnConnectionResponseListener<ArrayList<PersonActivity>>() {
            @Override
            public void onConnectionResponseSuccess(ArrayList<PersonActivity> response) {
                stopProgressBar();

                if (response != null && !response.isEmpty()){
                    showSearchActivitiesResults(response, openPanel, resetMap);
                } else {
                    clearSearchResults();
                    showNoResultsPopup();
                }
            }

            @Override
            public void onConnectionResponseError(String message) {
                stopProgressBar();
                clearSearchResults();
                showConnectionError();
            }
        });
    }


    @Override
    protected void clearSearchResults(){

        // With openPanel false and resetMap true the panel collapses and every marker is removed;
        // the empty list gets past the null check that null would fail.
        showSearchActivitiesResults(new ArrayList<PersonActivity>(), false, true);

    }


    void showSearchActivitiesResults(final ArrayList<PersonActivity> activities, boolean openPanel, boolean resetMap){

        // If the list is null or the list view is missing, nothing changes, not even the markers.
        if (activities != null && getListView() != null) {

            // If the fragment has no activity or view at this point, the exception is caught and
            // printed and the update goes on.
            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            lastSearchActvitiesResult = activities;

            getListView().setVisibility(activities.size() > 0 ? View.VISIBLE : View.GONE);

            if(mSlidingUpPanel != null){
                // The panel is anchored with map padding only when there are results and the
                // caller asked for it. For example, a coordinate search with openPanel false
                // collapses the panel and resets the padding even when it finds ten activities.
                if(activities.size() > 0 && openPanel) {
                    mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                    setMapPadding();
                } else {
                    mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    resetMapPadding();
                }
            }

            if(activities.size() > 0) {
                numResults.setText(getString(R.string.num_activities, activities.size()));
                if(mSlidingUpPanel != null){
                    mSlidingUpPanel.setTouchEnabled(true);
                }
            } else {
                // The empty-result text depends on zoom: at zoom 5.0 (below 7.0) it asks the user
                // to zoom in, and at 10.0, or with no map, it shows the general text. Touch is
                // turned off so an empty panel can't be dragged open.
                numResults.setText(mMap != null && mMap.getCameraPosition().zoom < 7.0f ? R.string.no_activities_zoom_increase : R.string.no_local_friends);
                if(mSlidingUpPanel != null){
                    mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    mSlidingUpPanel.setTouchEnabled(false);
                }
            }

            PersonActivityListAdapter adapter = new PersonActivityListAdapter(getActivity(), activities);
            getListView().setAdapter(adapter);
            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The first tap on a row expands its hidden layout, and a tap on an already
                    // expanded row opens the meeting page. Rows without that layout ignore taps.
                    View expandableLayout = view.findViewById(R.id.expandableLayout);
                    if(expandableLayout != null){
                        if(expandableLayout.getVisibility() == View.VISIBLE) {
                            openMeetingPage((PersonActivity) parent.getItemAtPosition(position));
                        } else {
                            PersonActivityListAdapter.showExpandableLayout(view);
                        }
                    }
                }
            });

            getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning false leaves the long press unconsumed, so this handler takes no
                    // action for it.
                    return false;
                }
            });

            // Markers are refreshed last, after the list and panel already show the new results.
            refreshMapItems(activities, resetMap);

        }

    }


    private void refreshMapItems(ArrayList<PersonActivity> activities, boolean resetMap){

        // Without a reset the new markers are added next to the old ones; a city search takes this
        // path.
        if(resetMap){
            clearMap();
        }

        for(PersonActivity activity : activities){
            addMarker(activity, null);
        }


    }

}
