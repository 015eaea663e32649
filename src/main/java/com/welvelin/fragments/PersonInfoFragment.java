/*
 * Shows a person's profile: a lifestyles grid, a bio, a review list, and for local friends a badge
 * plus morning, afternoon and evening availability. onCreateView binds the views and then calls
 * init, which sends two independent DaoUtil requests whose callbacks fill those views. When the
 * profile is the current user's own, a Google+ client is built in onCreate, connected in onStart
 * and disconnected in onStop. An options menu then offers edit and logout, and logout clears the
 * default account before it finishes the activity and navigates out.
 */
package com.welvelin.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.welvelin.PersonInfoActivity;
import com.welvelin.R;
import com.welvelin.adapters.MeetingReviewListAdapter;
import com.welvelin.adapters.PersonLifestyleGridAdapter;
import com.welvelin.connectivity.DaoUtil;
import com.welvelin.models.Lifestyle;
import com.welvelin.models.MeetingReview;
import com.welvelin.models.Person;
import com.welvelin.models.PersonLifestylesDetail;
import com.welvelin.ui.ExpandableHeightGridView;
import com.welvelin.ui.ExpandableHeightListView;
import com.welvelin.util.Navigator;
import com.welvelin.util.PersonAvailabilityUtils;
import com.welvelin.util.ReviewUtils;

import java.util.ArrayList;

public class PersonInfoFragment extends PersonBaseAbsFragment<PersonInfoFragment> {
    public static final String TAG="PersonLifestyleFragment";

    ExpandableHeightGridView gridViewLifestyles;
    ExpandableHeightListView listViewReviews;
    TextView reviewsText;
    TextView about;

    ScrollView mainScrollView;

    /**
     * Kept after the lifestyles request so the grid click listener can index it by position.
     */
    Lifestyle[] lifestyles;

    public static PersonInfoFragment newInstance(Person person) {
        PersonInfoFragment fragment = new PersonInfoFragment();
        return fragment.putPersonParam(person);
    }

    /**
     * Null unless the profile belongs to the current user, so the lifecycle methods below skip it
     * for everyone else.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isCurrentUser()) {
            // Google+ client, only needed so the own profile can sign out
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .build();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mGoogleApiClient!=null && isCurrentUser())
            mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mGoogleApiClient!=null && mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }

    /**
     * Acts only on a connected client. After the default account is cleared, the client is
     * disconnected and then connected again.
     */
    private void signOutFromGplus() {
        if (mGoogleApiClient!=null && mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_person_info, container, false);

        // Only the own profile gets an options menu.
        if(isCurrentUser())
            setHasOptionsMenu(true);

        // Hidden by default; PersonInfoFragmentWithDetails makes it visible again after calling
        // this method.
        rootView.findViewById(R.id.user_info_layout).setVisibility(View.GONE);

        mainScrollView=(ScrollView)rootView.findViewById(R.id.mainScrollView);

        about=(TextView)rootView.findViewById(R.id.about);

        gridViewLifestyles=(ExpandableHeightGridView)rootView.findViewById(R.id.gridView);
        gridViewLifestyles.setExpanded(true);
        listViewReviews=(ExpandableHeightListView)rootView.findViewById(R.id.listView);
        listViewReviews.setExpanded(true);
        reviewsText=(TextView)rootView.findViewById(R.id.reviewsText);

        // Must run after the fields above are assigned, because the request callbacks write into
        // gridViewLifestyles, about, listViewReviews and reviewsText.
        init();

        // Any exception in the badge and availability section is only printed, so the view is
        // still returned.
        try {
            AQuery aq=new AQuery(rootView);
            Person person=getPerson();

            if(person.isLocalFriend()){
                ImageView badge=(ImageView)rootView.findViewById(R.id.badge);
                TextView badgeName=(TextView)rootView.findViewById(R.id.badgeName);

                badgeName.setText(person.getBadgeName());
                // Loads the badge with memory and file caching and a fade-in.
                aq.id(badge).image(person.getBadgeUrl(),true,true,0,0,null,AQuery.FADE_IN);

                aq.id(R.id.availabilityLayout).visible();
                // Each day-part availability value is turned into display text by
                // PersonAvailabilityUtils.
                aq.id(R.id.availabilityMorning).text(PersonAvailabilityUtils.getPersonWeekAvailability(getActivity(),person.getAvailabilityMorning()));
                aq.id(R.id.availabilityAfternoon).text(PersonAvailabilityUtils.getPersonWeekAvailability(getActivity(),person.getAvailabilityAfternoon()));
                aq.id(R.id.availabilityEvening).text(PersonAvailabilityUtils.getPersonWeekAvailability(getActivity(),person.getAvailabilityEvening()));

            }else{
                // For anyone who is not a local friend, the separator, the badge row and the
                // availability block are all hidden.
                rootView.findViewById(R.id.separator1).setVisibility(View.GONE);
                rootView.findViewById(R.id.badgeLevelLayout).setVisibility(View.GONE);
                aq.id(R.id.availabilityLayout).gone();
            }
        }catch (Exception e){e.printStackTrace();}

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflated only when the host is PersonInfoActivity, even for the current user.
        if(isCurrentUser() && getActivity() instanceof PersonInfoActivity)
            inflater.inflate(R.menu.menu_my_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_edit:
                Navigator.openEditProfile(getActivity());
                break;
            case R.id.action_logout:
                showLogoutDialog();
                break;
        }
        // Both handled items still fall through, so the value returned is whatever super reports.
        return super.onOptionsItemSelected(item);
    }

    private void showLogoutDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.logout);
        builder.setMessage(R.string.confirm);
        // On confirm, the order is: sign out of Google+, finish the activity, then pass the same
        // activity to Navigator.logout.
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                signOutFromGplus();
                getActivity().finish();
                Navigator.logout(getActivity());
            }
        });
        builder.setNegativeButton(android.R.string.cancel,null);
        builder.show();
    }

    /**
     * Does nothing when there is no person. One progress bar is started for both requests, but
     * only the lifestyles callbacks stop it.
     */
    private void init(){
        if(getPerson()!=null) {

            startProgressBar();
            DaoUtil.getUserLifestyles(getPerson(), new DaoUtil.OnConnectionResponseListener<PersonLifestylesDetail>() {
                @Override
                public void onConnectionResponseSuccess(PersonLifestylesDetail personLifestyles) {
                    lifestyles=personLifestyles.getLifestyles();

                    final PersonLifestyleGridAdapter adapter = new PersonLifestyleGridAdapter(getActivity(), R.layout.adapter_person_lifestyles, lifestyles);

                    gridViewLifestyles.setAdapter(adapter);

                    gridViewLifestyles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                AQuery aq=new AQuery(getActivity());
                                // Only an image already in AQuery's cache is used. If none is
                                // cached, the dialog shows the launcher icon instead.
                                Bitmap image=aq.getCachedImage(lifestyles[position].getImageUrl());

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(lifestyles[position].getTitle());
                                builder.setMessage(lifestyles[position].getDescription());
                                if(image!=null)
                                    builder.setIcon(new BitmapDrawable(getResources(), image));
                                else builder.setIcon(R.drawable.ic_launcher);

                                builder.setCancelable(true);
                                builder.setPositiveButton(android.R.string.ok,null);
                                AlertDialog alert = builder.create();

                                alert.show();
                            }catch (Exception e){e.printStackTrace();}
                        }
                    });

                    stopProgressBar();
                    about.setText(personLifestyles.getBio());

                    // Scrolls back to the top after 1000 ms. The reviews callback does the same
                    // after 10 ms, so the page ends at the top whichever request finishes last.
                    if(mainScrollView!=null)
                        mainScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainScrollView.smoothScrollTo(0, 0);
                        }
                    }, 1000);
                }

                @Override
                public void onConnectionResponseError(String message) {
                    // On failure the grid is emptied and the progress bar is stopped; the bio
                    // keeps its previous text.
                    gridViewLifestyles.setAdapter(null);
                    stopProgressBar();
                }
            });

            DaoUtil.getUserListReviews(getPerson(), new DaoUtil.OnConnectionResponseListener<ArrayList<MeetingReview>>() {
                @Override
                public void onConnectionResponseSuccess(ArrayList<MeetingReview> reviews) {

                    try {
                        // A null list counts as 0. For example, three reviews fill num_reviews
                        // with "3".
                        reviewsText.setText(getString(R.string.num_reviews, Integer.toString(reviews != null ? reviews.size() : 0)));

                        final MeetingReviewListAdapter adapter = new MeetingReviewListAdapter(getActivity(), reviews);

                        listViewReviews.setAdapter(adapter);

                        listViewReviews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The clicked review is read from the adapter view at the tapped
                                // position.
                                ReviewUtils.showFullReviewDialog(getActivity(), (MeetingReview) parent.getItemAtPosition(position));
                            }
                        });

                        if (mainScrollView != null)
                            mainScrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mainScrollView.smoothScrollTo(0, 0);
                                }
                            }, 10);
                    }catch (Exception e){e.printStackTrace();}
                }

                @Override
                public void onConnectionResponseError(String message) {
                    // Only the reviews are cleared; the lifestyles request keeps its grid and its
                    // progress bar.
                    listViewReviews.setAdapter(null);
                }
            });
        }
    }

}
