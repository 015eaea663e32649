/*
 * Searches local friends (a Person array) by city or by coordinates and shows them both as a list
 * in a sliding panel and as map markers. A city search shows the results and zooms the map to the
 * first person, or clears everything and shows a popup when nothing is found. A coordinate search
 * shows whatever arrives, and on error it only stops the progress bar. The click listeners use
 * lastSearchPersonsResult and lastPersonClicked: the first tap on a person selects them, a second
 * tap on the same person opens the meeting page, and a long press shows a dialog.
 */
package com.welvelin.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.welvelin.R;
import com.welvelin.adapters.LocalFriendListAdapter;
import com.welvelin.connectivity.DaoUtil;
import com.welvelin.models.Person;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class SearchLocalFriendsMapFragment extends SearchMapAbsFragment {

    /**
     * Holds the array behind the current list; the click listeners look people up in it by row
     * position instead of asking the adapter.
     */
    private Person[] lastSearchPersonsResult;
    /**
     * Compared with equals and not reset when new results arrive, so if the last person tapped is
     * equal to one in the new list, the first tap on that person opens the meeting page at once.
     */
    private Person lastPersonClicked;

    public static SearchLocalFriendsMapFragment newInstance(String searchCity, SearchSlidingFragment.OnSearchEventListener onMapMovedListener) {

        SearchLocalFriendsMapFragment searchLocalFriendsMapFragment = new SearchLocalFriendsMapFragment();

        Bundle args = new Bundle();
        args.putString("SearchCity", searchCity);
        searchLocalFriendsMapFragment.setArguments(args);
        searchLocalFriendsMapFragment.setOnMapMovedListener(onMapMovedListener);

        return searchLocalFriendsMapFragment;
    }


    @Override
    protected void startSearchDao(String searchCity){

        startProgressBar();

        DaoUtil.searchLocalFriends(searchCity, new DaoUtil.OnConnectionResponseListener<Person[]>() {
            @Override
            public void onConnectionResponseSuccess(Person[] response) {
                stopProgressBar();

                // Results are shown before the emptiness check. For an empty array this call and
                // clearSearchResults both run, and the second one also clears the map.
                showSearchLocalFriendsResults(response, true, false);

                if(response != null && response.length > 0){
                    Person person = response[0];
                    // Only the first person's coordinates are used for the zoom, whatever the size
                    // of the array.
                    zoomMapToPosition(person.getLat(), person.getLon(), MAP_ZOOM_RESULT);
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
    protected void startSearchDao(double lat, double lon, final boolean openPanel, final boolean resetMap){

        startProgressBar();

        DaoUtil.searchLocalFriends(lat, lon, new DaoUtil.OnConnectionResponseListener<Person[]>() {
            @Override
            public void onConnectionResponseSuccess(Person[] response) {
                stopProgressBar();
                // Unlike the city search, an empty result gives no popup, and a null response
                // leaves the screen unchanged.
                showSearchLocalFriendsResults(response, openPanel, resetMap);
            }

            @Override
            public void onConnectionResponseError(String message) {
                // On error the previous list and markers stay as they are, and no error message is
                // shown.
                stopProgressBar();
            }
        });
    }


    @Override
    protected void clearSearchResults(){

        // A zero-length array, not null, gets past the guard, so the panel collapses and the map
        // is cleared.
        showSearchLocalFriendsResults(new Person[0], false, true);

    }


    void showSearchLocalFriendsResults(final Person[] persons, boolean openPanel, boolean resetMap){

        if (persons != null && getListView() != null) {

            lastSearchPersonsResult = persons;

            getListView().setVisibility(persons.length > 0 ? View.VISIBLE : View.GONE);

            if(mSlidingUpPanel != null){
                if(persons.length > 0 && openPanel) {
                    mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                    setMapPadding();
                } else {
                    mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    resetMapPadding();
                }
            }

            if(persons.length > 0) {
                numResults.setText(getString(R.string.num_local_friends, persons.length));
                if(mSlidingUpPanel != null){
                    mSlidingUpPanel.setTouchEnabled(true);
                }
            } else {
                numResults.setText(mMap != null && mMap.getCameraPosition().zoom < 7.0f ? R.string.no_local_friends_zoom_increase : R.string.no_local_friends);
                if(mSlidingUpPanel != null){
                    mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    mSlidingUpPanel.setTouchEnabled(false);
                }
            }


            LocalFriendListAdapter adapter = new LocalFriendListAdapter(getActivity(), R.layout.adapter_local_friend, persons);
            getListView().setAdapter(adapter);
            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The bounds check stops an exception if position falls outside the array held
                    // when the tap is handled.
                    if (lastSearchPersonsResult != null && lastSearchPersonsResult.length > position) {
                        // For example: tapping A calls personClicked(A) and remembers A; tapping A
                        // again opens the meeting page; tapping B then calls personClicked(B).
                        if(lastSearchPersonsResult[position].equals(lastPersonClicked)) {
                            openMeetingPage(lastSearchPersonsResult[position]);
                        } else {
                            personClicked(lastSearchPersonsResult[position]);
                        }
                        lastPersonClicked = lastSearchPersonsResult[position];
                    }
                }
            });

            getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning true only when the dialog was shown consumes the long press, so no
                    // item click follows; otherwise the press is passed on.
                    boolean itemClickHandled = false;

                    if (lastSearchPersonsResult != null && lastSearchPersonsResult.length > position) {
                        showLongClickDialog(lastSearchPersonsResult[position]);
                        itemClickHandled = true;
                    }
                    return itemClickHandled;
                }
            });


            refreshMapItems(persons, resetMap);


            // The keyboard is hidden only after the guard passes, once the list and the markers
            // have been updated.
            hideKeyboard();
        }

    }


    private void refreshMapItems(Person[] persons, boolean resetMap){

        if(resetMap){
            clearMap();
        }

        // One marker is added per person, in array order, with null as the second argument.
        for(int i = 0; i < persons.length; i++){
            Person person = persons[i];
            addMarker(person, null);
        }

    }
}
