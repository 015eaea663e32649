/*
 * Shows the summary of a booked meeting page: date, time, persons, status, price, meeting point
 * with a static map image, booked activities, and a hint and action button that depend on status
 * and role. onCreateView fills each view from getMeetingPage(), then hands the button and hint to
 * setButtonActionTextAndAction and setHintText, which branch on status and on whether the current
 * user is the guest or the insider. Geocoding of the location runs asynchronously, and its Handler
 * stores meetingPointLat and meetingPointLon, which onClick later reads to open a geo: intent.
 * OPEN and PENDING statuses make both helpers finish the hosting activity.
 */
package com.welvelin.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.welvelin.R;
import com.welvelin.adapters.BookedActivityListAdapter;
import com.welvelin.models.MeetingPage;
import com.welvelin.ui.ExpandableHeightListView;
import com.welvelin.util.GeocodingUtils;
import com.welvelin.util.MapsStaticApiHelper;
import com.welvelin.util.Navigator;
import com.welvelin.util.TimeHelper;

import java.util.Locale;

public class MeetingPageDetailsFragment
    extends MeetingPageBaseAbsFragment<MeetingPageDetailsFragment>
    implements android.view.View.OnClickListener {

  public final static String TAG = "MeetingPageDetailsFragment";

  /**
   * Request codes handed to Navigator when opening the rating flow and the LF confirm/refuse page.
   */
  public final static int REQUEST_CODE_RATE_EXP  = 663;
  public final static int REQUEST_CODE_LF_CONFIRM_REFUSE_EXP  = 664;

  public static MeetingPageDetailsFragment newInstance(MeetingPage meetingPage) {
    // putMeetingPageParam returns the base class's type parameter, here this fragment type, so the
    // factory can return the call's result directly.
    return new MeetingPageDetailsFragment().putMeetingPageParam(meetingPage);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_meeting_page_resume, container, false);

    AQuery aq = new AQuery(v);

    contentLayout = (ScrollView) v.findViewById(R.id.contentLayout);

    TextView date = (TextView) v.findViewById(R.id.date);
    TextView time = (TextView) v.findViewById(R.id.time);

    TextView personsNumber = (TextView) v.findViewById(R.id.persons);
    TextView status = (TextView) v.findViewById(R.id.status);

    TextView price = (TextView) v.findViewById(R.id.price);
    TextView meetingPoint = (TextView) v.findViewById(R.id.meeting_point);
    ImageView mapImageView = (ImageView) v.findViewById(R.id.map);

    TextView expPoints= (TextView) v.findViewById(R.id.exp_points);
    TextView expPointsLabel= (TextView) v.findViewById(R.id.exp_points_label);

    Button buttonAction = (Button) v.findViewById(R.id.button_action);

    TextView hintText = (TextView) v.findViewById(R.id.hint_text);

    //set date
    date.setText(TimeHelper.getReadableMediumDateFromTimestamp(getActivity(), getMeetingPage().getDate()));
    // Date and time are two formattings of the same getDate() timestamp.
    time.setText(TimeHelper.getReadableTimeFromTimestamp(getActivity(), getMeetingPage().getDate()));

    // Persons
    personsNumber.setText(Integer.toString(getMeetingPage().getPersons()));

    // TODO exp points
    expPoints.setVisibility(View.GONE);
    expPointsLabel.setVisibility(View.GONE);

    //set status
    aq
        .id(status)
        .text(getMeetingPage().getStatusStringResId())
        .textColor(getResources().getColor(getMeetingPage().getStatusColorResId()));

    double priceInEuros;
    // A local friend sees getPriceLF(); any other user, including one who is neither participant,
    // sees the guest price.
    if (isCurrentUserALocalFriend()) {
      priceInEuros = getMeetingPage().getPriceLF();
    } else {
      priceInEuros = getMeetingPage().getPriceG();
    }
    String priceInEurosASstring;
    // A remainder of zero means a whole amount, so 25.0 shows as "25 €" and 25.5 as "25.50 €";
    // String.format uses the default locale, so the decimal separator may be a comma.
    if (priceInEuros % 1.0 == 0) {
      priceInEurosASstring = String.format("%.0f €", priceInEuros);
    } else {
      priceInEurosASstring = String.format("%.2f €", priceInEuros);
    }
    price.setText(priceInEurosASstring);

    // Both helpers may call finish() for OPEN or PENDING, yet the view is still built and
    // returned.
    setButtonActionTextAndAction(buttonAction);

    setHintText(hintText);


    // Geocoding starts only for a non-empty location; otherwise the availability message replaces
    // it and the map is hidden.
    if (!TextUtils.isEmpty(getMeetingPage().getLocation())) {

      meetingPoint.setText(getMeetingPage().getLocation());
      // Get coordinates from address, then the map image
      GeocodingUtils.getCoordinatesFromAddress(getActivity(), getMeetingPage().getLocation(),
          new Handler() {
            // The no-argument Handler binds to the looper of the thread running onCreateView, the
            // UI thread, so this method can update views directly.
            @Override public void handleMessage(Message msg) {
              try {
                // Only what == 1 is handled; any other value leaves the map image and its click
                // listeners unset.
                if (msg.what == 1) {
                  Bundle bundle = msg.getData();
                  meetingPointLat = bundle.getDouble("latitude", 0);
                  meetingPointLon = bundle.getDouble("longitude", 0);
                  // Missing keys default to 0, so 0,0 counts as no coordinates; onClick repeats
                  // this test.
                  if (meetingPointLat != 0 || meetingPointLon != 0) {
                    // Set map image
                    aq.id(mapImageView)
                        .image(MapsStaticApiHelper
                            .getMapImageUrlFromCoordinates(meetingPointLat, meetingPointLon))
                        .visible();
                    // Listeners are attached only here, so taps on the map or meeting point do
                    // nothing until geocoding returns coordinates.
                    mapImageView.setOnClickListener(MeetingPageDetailsFragment.this);
                    meetingPoint.setOnClickListener(MeetingPageDetailsFragment.this);
                  }
                }
              } catch (Exception e) {
                // Any failure while showing the map is printed and the view is left as it was.
                e.printStackTrace();
              }
            }
          });
    } else {
      meetingPoint.setText(R.string.availability_message);
      mapImageView.setVisibility(View.GONE);
    }

    ExpandableHeightListView actListView = (ExpandableHeightListView) v.findViewById(R.id.activitiesListView);

    BookedActivityListAdapter activitiesAdapter =
        new BookedActivityListAdapter(getActivity(), getMeetingPage().getSelectedActivities());
    actListView.setAdapter(activitiesAdapter);

    // The adapter is built over the meeting page's selected activities.
    actListView.setExpanded(true);

    return v;
  }

  /**
   * Picks the other participant's name by comparing the current user with guest and insider, then
   * chooses a guest or LF string for the status; if the user matches neither, the hint keeps its
   * layout state.
   */
  private void setHintText(TextView hintText) {
    if (hintText == null) {
      return;
    }

    boolean isGuest;
    String otherPartecipantName;
    // The guest test runs first, so a user equal to both guest and insider is treated as the
    // guest.
    if (getCurrentUser().equals(getMeetingPage().getGuest())) {
      isGuest = true;
      otherPartecipantName = getMeetingPage().getInsider().getNameSurname();
    } else if (getCurrentUser().equals(getMeetingPage().getInsider())) {
      isGuest = false;
      otherPartecipantName = getMeetingPage().getGuest().getNameSurname();
    } else {
      // current user is neither the guest nor the insider
      return;
    }

    switch (getMeetingPage().getStatus()) {
      case OPEN:
      case PENDING:
        // open/pending = this shouldn't be in resume mode
        getActivity().finish();
        break;

      case PAYED:
        hintText.setVisibility(View.VISIBLE);

        int messageResId;
        if (isGuest) {
          messageResId = R.string.mp_resume_hint_payed_g;
        } else {
          messageResId = R.string.mp_resume_hint_payed_lf;
        }
        hintText.setText(getString(messageResId, otherPartecipantName));
        break;

      case CONFIRMED:
        hintText.setVisibility(View.VISIBLE);

        if (isGuest) {
          messageResId = R.string.mp_resume_hint_confirmed_g;
        } else {
          messageResId = R.string.mp_resume_hint_confirmed_lf;
        }
        // CONFIRMED and REFUSED pass the name as two format arguments, while PAYED, TOREVIEW and
        // FINISHED pass it once.
        hintText.setText(getString(messageResId, otherPartecipantName, otherPartecipantName));
        break;
      case REFUSED:
        hintText.setVisibility(View.VISIBLE);

        if (isGuest) {
          messageResId = R.string.mp_resume_hint_refused_g;
        } else {
          messageResId = R.string.mp_resume_hint_refused_lf;
        }
        hintText.setText(getString(messageResId, otherPartecipantName, otherPartecipantName));
        break;
      case TOREVIEW:
        hintText.setVisibility(View.VISIBLE);

        if (isGuest) {
          messageResId = R.string.mp_resume_hint_toreview_g;
        } else {
          messageResId = R.string.mp_resume_hint_toreview_lf;
        }
        hintText.setText(getString(messageResId, otherPartecipantName));
        break;
      case FINISHED:
        hintText.setVisibility(View.VISIBLE);

        if (isGuest) {
          messageResId = R.string.mp_resume_hint_finished_g;
        } else {
          messageResId = R.string.mp_resume_hint_finished_lf;
        }
        hintText.setText(getString(messageResId, otherPartecipantName));
        break;
      default:
        // Any status without a case hides the hint.
        hintText.setVisibility(View.GONE);
    }
  }

  /**
   * Only PAYED for the insider and TOREVIEW for either role show the button; every other status
   * hides it or finishes the activity.
   */
  private void setButtonActionTextAndAction(Button buttonAction) {
    if (buttonAction == null) {
      return;
    }
    switch (getMeetingPage().getStatus()) {
      case OPEN:
      case PENDING:
        // open/pending = this shouldn't be in resume mode
        getActivity().finish();
        break;

      case PAYED:
        // Equality with the insider marks the current user as the LF, who gets the Respond button.
        if (getCurrentUser().equals(getMeetingPage().getInsider())) {
          // the user currently logged in is the LF
          buttonAction.setVisibility(View.VISIBLE);

          buttonAction.setText(R.string.respond);
          buttonAction.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              // The meeting page is checked again when tapped, not only when the listener is set.
              if (getMeetingPage() != null) {
                // open the page for LF in order to decide if sell or refuse exp
                Navigator.openLFConfirmExperiencePage(getActivity(), getMeetingPage(),
                    REQUEST_CODE_LF_CONFIRM_REFUSE_EXP);
              }
            }
          });
        } else {
          // the user currently logged in is the guest
          buttonAction.setVisibility(View.GONE);
        }

        break;

      case CONFIRMED:
        buttonAction.setVisibility(View.GONE);
        break;

      case REFUSED:
        buttonAction.setVisibility(View.GONE);
        break;

      case TOREVIEW:
        buttonAction.setVisibility(View.VISIBLE);

        buttonAction.setText(R.string.rate);
        // Rating is offered to whoever views a TOREVIEW page, with no role check.
        buttonAction.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            if (getMeetingPage() != null) {
              // open the flow in order to rate this experience
              Navigator.openRateExperienceWithResult(getActivity(), getMeetingPage(),
                  REQUEST_CODE_RATE_EXP);
            }
          }
        });
        break;
      case FINISHED:
        buttonAction.setVisibility(View.GONE);
        break;
      default:
        buttonAction.setVisibility(View.GONE);
    }

  }

  /**
   * Written by the geocoding Handler and read by onClick; both stay 0 until geocoding succeeds.
   */
  double meetingPointLat, meetingPointLon;
  ScrollView contentLayout;

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.map:
      case R.id.meeting_point:
        // Same 0,0 guard as the Handler, covering taps that arrive without coordinates.
        if (meetingPointLat != 0 || meetingPointLon != 0) {
          String geoUri =
              String.format(Locale.ENGLISH, "geo:%f,%f", meetingPointLat, meetingPointLon);
          Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
          startActivity(mapIntent);
        }
        break;
    }
  }

}
