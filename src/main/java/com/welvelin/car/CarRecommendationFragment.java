/*
 * Lists activities recommended for the user's position by asking the car service with the device
 * id that SensorActivity stored. It falls back to the nearest activities from the general service
 * when no id is set or the request fails. Both paths end in showSearchActivitiesResults, which
 * shows either the list or the error view and opens a meeting page when a row is tapped. A swipe
 * down clears the list and runs the same load again.
 */
package com.welvelin.car;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.welvelin.R;
import com.welvelin.adapters.PersonActivityListAdapter;
import com.welvelin.car.connectivity.DaoUtil;
import com.welvelin.car.models.ReccomendResponse;
import com.welvelin.fragments.BaseFragment;
import com.welvelin.models.PersonActivity;
import com.welvelin.util.LocationUtils;

import java.util.ArrayList;

public class CarRecommendationFragment extends BaseFragment {

    public static final String TAG = "CarRecommendationFragment";

    private View errorView;
    private View progressView;
    private ListView listView;
    private SwipeRefreshLayout swipeLayout;

    public static CarRecommendationFragment newInstance() {
        return new CarRecommendationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_car, container, false);

        listView = (ListView) rootView.findViewById(R.id.listView);
        progressView = rootView.findViewById(R.id.progressView);
        errorView = rootView.findViewById(R.id.errorView);


        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setEnabled(true);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once; progressView shows the load instead.
                swipeLayout.setRefreshing(false);
                clearSearchResults();
                init();

            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    protected void init() {
        startProgressBar();

        final LatLng latLng = getUserLocation();

        // UUID is a static field set in SensorActivity.onCreate, so it is empty or null until such
        // a screen has been created in this process.
        if (TextUtils.isEmpty(SensorActivity.UUID)) {
            loadGMRForFallback();
        } else {
            DaoUtil.getReccomendedPOIs(SensorActivity.UUID, latLng.latitude, latLng.longitude, new com.welvelin.car.connectivity.DaoUtil.OnConnectionResponseListener<ReccomendResponse>() {

                @Override
                public void onConnectionResponseSuccess(ReccomendResponse response) {
                    showSearchActivitiesResults(response.getActivities());
                }

                @Override
                public void onConnectionResponseError() {
                    // Any error from the recommendation service leads to the nearest-activities
                    // list.
                    loadGMRForFallback();
                }
            });
        }
    }

    /**
     * Picks each coordinate on its own: the device's last location if present and non-zero,
     * otherwise the user's stored value if non-zero, otherwise a fixed default. Example: a device
     * fix with latitude 0 and longitude 9.5 takes the stored or default latitude together with
     * 9.5.
     */
    public LatLng getUserLocation() {
        LocationUtils.showLocationPopupIfNeeded(getActivity());

        Location myLocation = LocationUtils.getLastLocation(getActivity());
        // The defaults are float literals widened to double, so they come close to the written
        // decimals but do not match them exactly.
        double lat = myLocation != null && myLocation.getLatitude() != 0d ? myLocation.getLatitude() : (getCurrentUser().getLat() != 0d ? getCurrentUser().getLat() : 39.21f);
        double lon = myLocation != null && myLocation.getLongitude() != 0d ? myLocation.getLongitude() : (getCurrentUser().getLon() != 0d ? getCurrentUser().getLon() : 9.12f);
        if (lat == 0f && lon == 0f) {
            lat = 39.21f;
            lon = 9.12f;
        }
        return new LatLng(lat, lon);
    }

    protected void loadGMRForFallback() {
        // Stops when the fragment has no live activity, since the results could not be shown.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The progress bar is hidden before this request is made, not after it.
        stopProgressBar();

        LatLng latLng = getUserLocation();
        com.welvelin.connectivity.DaoUtil.nearestActivitiesByGeo(latLng.latitude, latLng.longitude, new com.welvelin.connectivity.DaoUtil.OnConnectionResponseListener<ArrayList<PersonActivity>>() {

            @Override
            public void onConnectionResponseSuccess(ArrayList<PersonActivity> response) {

                if (response == null) {
                    onConnectionResponseError("");
                    return;
                }

                // Keeps the first five results and drops the rest.
                while (response.size() > 5) {
                    response.remove(response.size() - 1);
                }

                // Moves the third result to the top. Example: a b c d e f g is cut to a b c d e,
                // which then becomes c a b d e.
                if (response.size() > 2) {
                    PersonActivity tmp = response.remove(2);
                    response.add(0, tmp);
                }

                showSearchActivitiesResults(response);
            }

            @Override
            public void onConnectionResponseError(String message) {
                // A failed or null response hides both the list and the error view, leaving the
                // area blank.
                stopProgressBar();
                clearSearchResults();
            }
        });
    }

    protected void clearSearchResults() {
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }

        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    void showSearchActivitiesResults(ArrayList<PersonActivity> activities) {
        try {
            if (listView == null || getActivity() == null) {
                return;
            }

            // Null and empty are treated alike: the list is hidden and the error view is shown.
            if (activities == null || activities.isEmpty()) {
                listView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);

            } else {
                // A new adapter is built on each call, so a refresh replaces the previous rows.
                PersonActivityListAdapter adapter = new PersonActivityListAdapter(getActivity(), activities);

                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                        try {
                            PersonActivity pa = (PersonActivity) adapterView.getItemAtPosition(index);
                            openMeetingPage(pa);
                        } catch (Exception e) {
                            // Any failure while opening the page is printed and the tap is
                            // dropped.
                            e.printStackTrace();
                        }
                    }
                });

                listView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }

            stopProgressBar();
            hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startProgressBar() {
        // Does nothing until onCreateView has found progressView.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void stopProgressBar() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

}
