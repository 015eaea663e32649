/*
 * Shows a booking request for one meeting page to the insider and sends their confirmation or
 * refusal. The date and time start from the page's stored date, or the current moment if it has
 * none, and picker callbacks accept only changes that land after now. The first Confirm or Refuse
 * press reveals the purchase agreement; a second press opens a dialog that collects a meeting
 * point or a refusal reason. Meeting-point typing fetches place suggestions, and picking one
 * geocodes it into coordinates. The answer goes to DaoUtil.confirmRefuseExperience, and success
 * finishes the host activity with RESULT_OK.
 */
package com.welvelin.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.android.gms.maps.model.LatLng;
import com.welvelin.R;
import com.welvelin.adapters.BookedActivityListAdapter;
import com.welvelin.connectivity.DaoUtil;
import com.welvelin.models.GooglePlace;
import com.welvelin.models.MeetingPage;
import com.welvelin.ui.ExpandableHeightListView;
import com.welvelin.util.GeocodingUtils;
import com.welvelin.util.Navigator;
import com.welvelin.util.TimeHelper;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class LFConfirmExperienceFragment extends MeetingPageBaseAbsFragment<LFConfirmExperienceFragment> implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    public static final String TAG = "LFConfirmExperienceFragment";

    /**
     * Holds the agreement text in which every bracketed phrase opens the terms page.
     */
    private TextView purchaseAgreementClickableTextView;
    /**
     * Starts hidden; its visibility decides whether a Confirm or Refuse press reveals it or goes
     * on to the dialogs.
     */
    private View purchaseAgreementLayout;
    private ScrollView contentLayout;
    private TextView textTime;
    private TextView textDate;
    private TextView textPersons;
    private TextView textExperienceHours;
    private TextView textExperienceTotalPrice;
    private Button btnConfirm;
    private Button btnRefuse;
    /**
     * Both pickers are built once in onCreate from selectedTime's values at that moment and are
     * reused for every tap.
     */
    private TimePickerDialog timePickerDialog;
    private DatePickerDialog datePickerDialog;
    /**
     * The chosen moment; it is replaced only by a picker value that is still in the future.
     */
    private Time selectedTime;
    private ProgressBar progressBarPlaces;
    private AutoCompleteTextView meetingPointText;

    public static LFConfirmExperienceFragment newInstance(MeetingPage meetingPage) {
        return new LFConfirmExperienceFragment().putMeetingPageParam(meetingPage);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // super.onCreate has run first, so the meeting page from the arguments is already loaded
        // here.
        selectedTime = new Time();

        if (!TextUtils.isEmpty(getMeetingPage().getDate())) {
            Long dateMs = TimeHelper.getDateFromTimestamp(getMeetingPage().getDate()).getTime();
            selectedTime.set(dateMs);
        } else {
            selectedTime.setToNow();
        }

        // Pickers open on the preselected day and the preselected hour and minute.
        datePickerDialog = DatePickerDialog.newInstance(this, selectedTime.year, selectedTime.month, selectedTime.monthDay, true);
        timePickerDialog = TimePickerDialog.newInstance(this, selectedTime.hour, selectedTime.minute, true, true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_meeting_page_lf_confirm, container, false);

        // Without a meeting page, only the bare inflated layout is returned and no listeners are
        // attached.
        if (getMeetingPage() != null) {

            contentLayout = (ScrollView) rootView.findViewById(R.id.contentLayout);
            textDate = (TextView) rootView.findViewById(R.id.date);
            textTime = (TextView) rootView.findViewById(R.id.time);
            textPersons = (TextView) rootView.findViewById(R.id.persons);
            textExperienceHours = (TextView) rootView.findViewById(R.id.experience_duration);
            textExperienceTotalPrice = (TextView) rootView.findViewById(R.id.total);
            purchaseAgreementLayout = rootView.findViewById(R.id.purchaseAgreementLayout);
            btnConfirm = (Button) rootView.findViewById(R.id.confirm);
            btnRefuse = (Button) rootView.findViewById(R.id.refuse);
            progressBarPlaces = (ProgressBar) rootView.findViewById(R.id.progressBarPlaces);
            meetingPointText = (AutoCompleteTextView) rootView.findViewById(R.id.meetingPointEditText);
            // Lets the dropdown open after one character, although suggestions are only requested
            // once the text is longer than one character.
            meetingPointText.setThreshold(1);
            
            try {
                TextView timezoneMessage = (TextView) rootView.findViewById(R.id.timezone_message);
                // Only the raw offsets are compared, so two zones with the same offset count as
                // equal and the notice stays hidden; any exception here just leaves the notice as
                // the layout set it.
                boolean sameTimezone = (TimeZone.getDefault().getRawOffset() == TimeZone.getTimeZone("Europe/Rome").getRawOffset());
                timezoneMessage.setText(getActivity().getString(R.string.different_timezone_message, TimeZone.getDefault().getID(), TimeZone.getTimeZone("Europe/Rome").getID()));
                timezoneMessage.setVisibility(sameTimezone ? View.GONE : View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A location already saved on the page is shown as the starting meeting point.
            if (!TextUtils.isEmpty(getMeetingPage().getLocation())) {
                meetingPointText.setText(getMeetingPage().getLocation());
            }
            
            meetingPointText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every keystroke beyond the first character starts a new suggestion request
                    // and shows the spinner until it answers.
                    if (s.length() > 1) {
                        progressBarPlaces.setVisibility(View.VISIBLE);
                        DaoUtil.getGooglePlacesAutocomplete(s.toString(), onGooglePlacesSuggestionListener);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    Log.d(TAG, "afterTextChanged "+s);
                    // Any edit, including the text a picked suggestion writes, clears the
                    // coordinates; they come back only when a later geocoding message arrives.
                    meetingPointLatLng = null;
                }
            });

            textDate.setOnClickListener(this);
            textTime.setOnClickListener(this);

            btnConfirm.setOnClickListener(this);
            btnRefuse.setOnClickListener(this);

            purchaseAgreementClickableTextView = (TextView) rootView.findViewById(R.id.purchaseAgreementClickableTextView);
            purchaseAgreementClickableTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // LinkMovementMethod must be set for the ClickableSpans to react to taps.
            purchaseAgreementClickableTextView.setText(getPurchaseAgreementClickable());

            textPersons.setText(Integer.toString(getMeetingPage().getPersons()));
            // A priceLF of zero falls back to priceG; the value is formatted in the default locale
            // with two decimals, so 12.5 shows as "12.50 €" or "12,50 €".
            textExperienceTotalPrice.setText(String.format("%.2f €", (getMeetingPage().getPriceLF() == 0)? getMeetingPage().getPriceG() : getMeetingPage().getPriceLF()));
            textExperienceHours.setText(getString(R.string.num_hours, getMeetingPage().getHours()));

            ExpandableHeightListView activitiesListView = (ExpandableHeightListView) rootView.findViewById(R.id.activitiesListView);
            BookedActivityListAdapter adapter = new BookedActivityListAdapter(getActivity(), getMeetingPage().getSelectedActivities());
            activitiesListView.setAdapter(adapter);
            activitiesListView.setExpanded(true);

            // Without a stored date the layout's own time text stays, and onConfirmRefusePressed
            // treats text starting with "--" as no time chosen.
            if (!TextUtils.isEmpty(getMeetingPage().getDate()))
                refreshTime();
        }

        return rootView;
    }

    /**
     * Turns each bracketed run, brackets included, into a link to the terms page.
     */
    private SpannableStringBuilder getPurchaseAgreementClickable() {
        String str = getString(R.string.purchase_agreement_new_lf);
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);

        int idx1,idx2;
        // For "Accept the [terms]", idx1 points at '[' and idx2 just past ']', so "[terms]"
        // becomes clickable; the next search starts at idx2.
        for(idx1 = str.indexOf("["); idx1 != -1; idx1 = str.indexOf("[", idx2)) {
            idx2 = str.indexOf("]", idx1) + 1;
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Navigator.openHtmlPage(getActivity(), getString(R.string.terms), "https://www.guides-app.example/mobile/terms");
                }
            }, idx1, idx2, 0);
        }

        return ssb;
    }

    /**
     * Date and time taps open the pickers under the fixed tags; Confirm and Refuse share one flow
     * that differs only in which dialog it ends with.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date:
                datePickerDialog.show(getActivity().getSupportFragmentManager(), DATE_PICKER_TAG);
                break;

            case R.id.time:
                timePickerDialog.show(getActivity().getSupportFragmentManager(), TIME_PICKER_TAG);
                break;

            case R.id.refuse:
                onConfirmRefusePressed(false);
                break;

            case R.id.confirm:
                onConfirmRefusePressed(true);
                break;
        }
    }

    /**
     * A press succeeds only with a chosen time that is not already in the past.
     */
    public void onConfirmRefusePressed(boolean isConfirm) {
        // Time text starting with "--" counts as no time chosen, and the date-error toast is shown
        // instead.
        if (textTime != null &&
                !textTime.getText().toString().startsWith("--") &&
                selectedTime != null) {
            if (selectedTime.before(getNowTime())) {
                Toast.makeText(getActivity(), R.string.date_error_invalid, Toast.LENGTH_SHORT).show();
            } else if (purchaseAgreementLayout != null && purchaseAgreementLayout.getVisibility() == View.VISIBLE) {
                if (isConfirm) showConfirmDialog(); else showRefuseDialog();
            } else if (purchaseAgreementLayout != null) {
                if (textTime != null && !textTime.getText().toString().startsWith("--")) {
                    purchaseAgreementLayout.setVisibility(View.VISIBLE);
                    // The scroll is posted so it runs after the newly visible agreement has been
                    // laid out; an immediate fullScroll would not yet include its height.
                    contentLayout.post(new Runnable() {
                        @Override public void run() {
                            contentLayout.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), R.string.date_error, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(getActivity(), R.string.date_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows time as HH:mm and date as dd/MM/yyyy; a time of 9:05 prints "09:05", and month gets
     * one added because Time counts months from zero.
     */
    private void refreshTime() {
        if (selectedTime != null) {
            textTime.setText(String.format("%02d:%02d", selectedTime.hour, selectedTime.minute));
            textDate.setText(String.format("%02d/%02d/%02d", selectedTime.monthDay, (selectedTime.month + 1), selectedTime.year));
        }
    }

    @Override public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        Time newTime = new Time();
        // Keeps the selected day, swaps in the picked hour and minute, and zeroes the seconds.
        newTime.set(0, minute, hourOfDay, selectedTime.monthDay, selectedTime.month, selectedTime.year);
        // A moment that is not after now is rejected with a toast and selectedTime stays as it
        // was.
        if (newTime.after(getNowTime())) {
            selectedTime = newTime;
            refreshTime();
        } else {
            Toast.makeText(getActivity(), R.string.date_error_invalid, Toast.LENGTH_SHORT).show();
        }
    }

    @Override public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        Time newTime = new Time();
        // Keeps the selected hour and minute and swaps in the picked day, so a past time on
        // today's date is rejected.
        newTime.set(0, selectedTime.minute, selectedTime.hour, day, month, year);
        if (newTime.after(getNowTime())) {
            selectedTime = newTime;
            refreshTime();
        } else {
            Toast.makeText(getActivity(), R.string.date_error_invalid, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the form while a request runs; stopProgressBar shows it again.
     */
    @Override public void startProgressBar() {
        super.startProgressBar();
        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override public void stopProgressBar() {
        super.stopProgressBar();
        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts the selected moment to the server timestamp string; returns null if no time is set
     * or the conversion throws.
     */
    protected String getSelectedTimestamp() {
        try {
            if (selectedTime != null) {
                return TimeHelper.getTimestampFromDateOld(new Date(selectedTime.toMillis(false)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void showConfirmDialog() {
        try {
            // A confirmation needs a non-blank meeting point; coordinates may still be null if no
            // suggestion was geocoded.
            final String meetingPoint = meetingPointText.getText().toString().trim();
            if (TextUtils.isEmpty(meetingPoint)) {
                Toast.makeText(getActivity(), R.string.error_meeting_point, Toast.LENGTH_SHORT).show();
                meetingPointText.requestFocus();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.btn_confirm);
            builder.setMessage(R.string.confirm);
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    // A confirmation always carries an empty reason.
                    confirmRefuseExperience(true, "", meetingPoint, meetingPointLatLng);
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reason is checked after the dialog's OK button has closed it, so a blank reason shows a
     * toast and the user has to press Refuse again.
     */
    protected void showRefuseDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.btn_refuse);
            final EditText input = new EditText(getActivity());
            input.setHint(R.string.reason);
            builder.setView(input);
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    String reason = input.getText().toString().trim();
                    if (TextUtils.isEmpty(reason)) {
                        Toast.makeText(getActivity(), R.string.error_reason, Toast.LENGTH_SHORT).show();
                    } else {
                        // A refusal sends no meeting point and no coordinates.
                        confirmRefuseExperience(false, reason, "", null);
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The form stays hidden until the server answers; an error shows it again, and success closes
     * the whole screen.
     */
    protected void confirmRefuseExperience(boolean isConfirm, String reason, String meetingPoint, LatLng meetingPointLatLng) {
        startProgressBar();

        DaoUtil.confirmRefuseExperience(isConfirm, getMeetingPage(), reason, meetingPoint, meetingPointLatLng, getSelectedTimestamp(), new DaoUtil.OnConnectionResponseListener<Boolean>() {
            @Override public void onConnectionResponseSuccess(Boolean response) {
                // The user has left the screen: the answer is stored and there is nothing to show.
                if (getActivity() == null) {
                    return;
                }
                stopProgressBar();
                Toast.makeText(getActivity(), R.string.generic_success, Toast.LENGTH_SHORT).show();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
            @Override public void onConnectionResponseError(String message) {
                if (getActivity() == null) {
                    return;
                }
                stopProgressBar();
                Toast.makeText(getActivity(), R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a fresh Time on each call, so each check compares against the moment it runs.
     */
    public Time getNowTime() {
        Time nowTime = new Time();
        nowTime.setToNow();
        return nowTime;
    }

    /**
     * Fragment-manager tags under which the pickers are shown.
     */
    public static final String DATE_PICKER_TAG = "datepicker";
    public static final String TIME_PICKER_TAG = "timepicker";
    public static final String PERSONS_PICKER_TAG = "personspicker";

    /**
     * Null until a picked suggestion is geocoded, and reset on every meeting-point edit.
     */
    private LatLng meetingPointLatLng;

    /**
     * Each successful answer replaces the dropdown's adapter with the new list; an error only
     * hides the spinner.
     */
    private DaoUtil.OnConnectionResponseListener<ArrayList<GooglePlace>> onGooglePlacesSuggestionListener = new DaoUtil.OnConnectionResponseListener<ArrayList<GooglePlace>>() {
        @Override public void onConnectionResponseSuccess(ArrayList<GooglePlace> response) {
            progressBarPlaces.setVisibility(View.GONE);
            ArrayAdapter<GooglePlace> adapter = new ArrayAdapter<GooglePlace>(getActivity(), android.R.layout.simple_list_item_1, response);
            meetingPointText.setAdapter(adapter);
            meetingPointText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "onItemSelected " + position);
                    GooglePlace place = (GooglePlace)parent.getItemAtPosition(position);
                    // The chosen place's name is geocoded, and the result comes back through
                    // meetingPointGeocodingHandler.
                    GeocodingUtils.getCoordinatesFromAddress(getActivity(), place.getName(), meetingPointGeocodingHandler);
                }
            });
        }
        @Override public void onConnectionResponseError(String message) {
            progressBarPlaces.setVisibility(View.GONE);
        }
    };

    /**
     * Only message code 1 is acted on; other codes leave the coordinates unchanged.
     */
    private Handler meetingPointGeocodingHandler = new Handler() {
        @Override public void handleMessage(Message message) {
            try {
                Log.d(TAG, "handleMessage " +message);

                switch (message.what) {
                    // geocoding succeeded
                    case 1: {
                        Bundle bundle = message.getData();
                        // A key missing from the bundle reads as 0.
                        meetingPointLatLng = new LatLng(bundle.getDouble("latitude", 0), bundle.getDouble("longitude", 0));
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
