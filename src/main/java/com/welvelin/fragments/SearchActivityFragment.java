/*
 * Runs a person-activity search by city name or by coordinates and shows the results in a plain
 * list. onCreateView inflates the list layout, keeps a reference to its ListView and switches off
 * swipe-to-refresh. Each startSearchDao overload starts the progress bar and calls
 * DaoUtil.searchActivities. On success the response is shown; on error an empty list replaces
 * whatever was shown. showSearchActivitiesResults builds a new adapter and click listener on every
 * call, and it does nothing until onCreateView has set listView.
 */
package com.welvelin.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvelin.R;
import com.welvelin.adapters.PersonActivityListAdapter;
import com.welvelin.connectivity.DaoUtil;
import com.welvelin.models.PersonActivity;

import java.util.ArrayList;

public class SearchActivityFragment extends BaseFragment {

    /**
     * Assigned in onCreateView and null before that; showSearchActivitiesResults quietly drops any
     * results that arrive while it is still null.
     */
    ListView listView;


    public static SearchActivityFragment newInstance(String searchCity) {

        SearchActivityFragment fragment = new SearchActivityFragment();

        Bundle args = new Bundle();
        // The city is kept in the arguments bundle under the "SearchCity" key, so the framework
        // restores it when it recreates the fragment.
        args.putString("SearchCity", searchCity);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * The framework recreates fragments through this no-argument constructor, so callers should
     * use newInstance to supply the arguments.
     */
    public SearchActivityFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.list_with_loading, container, false);

        listView = (ListView) rootView.findViewById(R.id.listView);

        final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // With the refresh gesture off, the list only changes through startSearchDao or
        // clearSearchResults.
        swipeLayout.setEnabled(false);

        return rootView;

    }


    public void startSearchDao(String searchCity){

        startProgressBar();

        // The callback may run after the fragment has left its activity;
        // showSearchActivitiesResults checks getActivity() for that case.
        DaoUtil.searchActivities(searchCity, new DaoUtil.OnConnectionResponseListener<ArrayList<PersonActivity>>() {
            @Override
            public void onConnectionResponseSuccess(ArrayList<PersonActivity> response) {
                stopProgressBar();

                showSearchActivitiesResults(response);
            }

            @Override
            public void onConnectionResponseError(String message) {
                stopProgressBar();

                // The error message is ignored, and results from an earlier search are removed
                // rather than left on screen.
                clearSearchResults();
            }
        });
    }


    public void startSearchDao(double lat, double lon){

        startProgressBar();

        DaoUtil.searchActivities(lat, lon, new DaoUtil.OnConnectionResponseListener<ArrayList<PersonActivity>>() {
            @Override
            public void onConnectionResponseSuccess(ArrayList<PersonActivity> response) {
                stopProgressBar();

                showSearchActivitiesResults(response);
            }

            @Override
            public void onConnectionResponseError(String message) {
                stopProgressBar();

                clearSearchResults();
            }
        });

    }


    protected void clearSearchResults(){

        // An empty list is passed instead of null because null fails the guard in
        // showSearchActivitiesResults and would leave the old adapter in place.
        showSearchActivitiesResults(new ArrayList<PersonActivity>());

    }


    void showSearchActivitiesResults(ArrayList<PersonActivity> activities){

        // A null response, a view that is not yet created or a detached fragment each turn this
        // call into a no-op.
        if (activities != null && listView != null && getActivity() != null){

            PersonActivityListAdapter adapter = new PersonActivityListAdapter(getActivity(), activities);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A failed cast or a failure in openMeetingPage is printed instead of being
                    // thrown out of the click handler.
                    try {

                        openMeetingPage((PersonActivity) parent.getItemAtPosition(position));

                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            hideKeyboard();
        }
    }

}
