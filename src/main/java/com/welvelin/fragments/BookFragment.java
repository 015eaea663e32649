/*
 * Runs the booking screen for a meeting page: the user picks a date, a time, a guest count and an
 * optional coupon, and the server-quoted price breakdown is shown before payment starts.
 * `selectedTime` is set in `onCreate` and must exist before `onCreateView` and the pickers use it;
 * the pickers, `refreshTime`, `onPayButtonPressed` and `getSelectedTimestamp` all read or replace
 * it. Every guest-count or coupon change goes through `refreshTotal`, which asks
 * `DaoUtil.getPrice` for a quote and hands the answer to `refreshPrices`. Paying takes two
 * presses: the first reveals the purchase agreement, and the second opens the free confirmation or
 * the paid chooser, depending on the last quoted price.
 */
package com.welvelin.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.welvelin.R;
import com.welvelin.adapters.BookedActivityListAdapter;
import com.welvelin.connectivity.DaoUtil;
import com.welvelin.models.MeetingPage;
import com.welvelin.models.MeetingPagePrice;
import com.welvelin.models.PersonActivity;
import com.welvelin.ui.ExpandableHeightListView;
import com.welvelin.util.Navigator;
import com.welvelin.util.TimeHelper;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Acts as its own click, date-set and time-set listener, so the buttons and both picker dialogs
 * report back to this instance; the payment and confirmation steps it calls come from the generic
 * base class.
 */
public class BookFragment extends BookPaypalAbsFragment<BookFragment> implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    public static final String TAG = "MeetingPageBookFragment";
    public static final String DATE_PICKER_TAG = "datepicker";
    public static final String TIME_PICKER_TAG = "timepicker";
    public static final String PERSONS_PICKER_TAG = "personspicker";

    /**
     * Upper limit on the guest count, used whenever no selected activity sets a lower positive
     * limit.
     */
    private static final int MAX_PERSONS = 8;

    /**
     * Both dialogs are built once in `onCreate` from the initial `selectedTime`, so they open with
     * that starting value rather than with later picks.
     */
    TimePickerDialog timePickerDialog;
    DatePickerDialog datePickerDialog;

    /**
     * The single chosen booking moment. The pickers replace it only with a time later than now,
     * and `refreshTime` shows placeholders when it lies in the past.
     */
    Time selectedTime;

    /**
     * Together with `minPersons`, bounds the guest list shown by `showSelectPersonsDialog`,
     * inclusive at both ends; for example, 2 and 5 give the four entries 2, 3, 4 and 5. Both are
     * recomputed in `onCreateView`.
     */
    int maxPersons = MAX_PERSONS;
    int minPersons = 1;

    /**
     * First selected activity of type `ONE_SHOT` or `EVENT`; when present, the date and time are
     * locked to its specific date and the pickers cannot be opened.
     */
    PersonActivity fixedDateActivity = null;

    ScrollView contentLayout;

    TextView textDate;
    TextView textTime;
    TextView textPersons;

    TextView textExperienceHours;
    TextView textExperiencePrice;
    TextView textExperienceServicePrice;
    TextView textExperienceTotalPrice;
    TextView textExperienceWalletUsed;

    View textExperienceWalletUsedLayout;

    TextView textDiscount;
    TextView textExperienceServicePricePromo;

    /**
     * Its visibility is what separates the two stages of the pay button in `onPayButtonPressed`.
     */
    View purchaseAgreementLayout;
    EditText editextCoupon;
    Button btnApplyRemoveCoupon;

    Button btnPay;

    TextView purchaseAgreementClickableTextView;


    /**
     * It creates a new instance of the BookFragment.
     *
     * @param meetingPage It's the meetingpage
     * @return A new instance of fragment BookFragment.
     */
    public static BookFragment newInstance(MeetingPage meetingPage) {

        BookFragment fragment = new BookFragment();

        // `putMeetingPageParam` returns the fragment, which lets creation and argument setup be
        // chained.
        return fragment.putMeetingPageParam(meetingPage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selectedTime = new Time();
        // Starts from the meeting page's own date when it has one, otherwise from the current
        // moment.
        if (!TextUtils.isEmpty(getMeetingPage().getDate())) {
            Long dateMs = TimeHelper.getDateFromTimestamp(getMeetingPage().getDate()).getTime();
            selectedTime.set(dateMs);
        } else {
            selectedTime.setToNow();
        }

        // `Time` months are zero-based, which matches what the date picker takes and gives back in
        // `onDateSet`.
        datePickerDialog = DatePickerDialog.newInstance(this, selectedTime.year, selectedTime.month, selectedTime.monthDay, true);
        timePickerDialog = TimePickerDialog.newInstance(this, selectedTime.hour, selectedTime.minute, true, true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_meeting_page_book, container, false);

        contentLayout = (ScrollView) rootView.findViewById(R.id.contentLayout);

        textDate = (TextView) rootView.findViewById(R.id.date);
        textTime = (TextView) rootView.findViewById(R.id.time);
        textPersons = (TextView) rootView.findViewById(R.id.persons);

        textExperienceHours = (TextView) rootView.findViewById(R.id.experience_duration);
        textExperiencePrice = (TextView) rootView.findViewById(R.id.experience_price);
        textExperienceServicePrice = (TextView) rootView.findViewById(R.id.service_price);
        textExperienceTotalPrice = (TextView) rootView.findViewById(R.id.total);
        textExperienceWalletUsed = (TextView) rootView.findViewById(R.id.wallet_used);
        textExperienceWalletUsedLayout = rootView.findViewById(R.id.wallet_used_layout);
        textDiscount = (TextView) rootView.findViewById(R.id.discount);
        textExperienceServicePricePromo = (TextView) rootView.findViewById(R.id.service_price_promo);
        purchaseAgreementLayout = rootView.findViewById(R.id.purchaseAgreementLayout);
        editextCoupon = (EditText) rootView.findViewById(R.id.coupon);
        btnPay = (Button) rootView.findViewById(R.id.pay);
        btnApplyRemoveCoupon = (Button) rootView.findViewById(R.id.apply_remove_coupon);

        // Only the guest count, pay and coupon buttons are wired here; the date and time labels
        // get listeners further down, and only when no fixed-date activity exists.
        textPersons.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        btnApplyRemoveCoupon.setOnClickListener(this);

        purchaseAgreementClickableTextView = (TextView) rootView.findViewById(R.id.purchaseAgreementClickableTextView);
        // `LinkMovementMethod` is what lets the `ClickableSpan`s built by
        // `getPurchaseAgreementClickable` react to taps.
        purchaseAgreementClickableTextView.setMovementMethod(LinkMovementMethod.getInstance());
        purchaseAgreementClickableTextView.setText(getPurchaseAgreementClickable());

        //ActivitiesListView
        ExpandableHeightListView activitiesListView = (ExpandableHeightListView) rootView.findViewById(R.id.activitiesListView);
        BookedActivityListAdapter adapter = new BookedActivityListAdapter(getActivity(), getMeetingPage().getSelectedActivities());
        activitiesListView.setAdapter(adapter);
        activitiesListView.setExpanded(true);

        // Bounds must be computed before the consistency check and before any guest-count dialog
        // is opened.
        maxPersons = getMaxPersons();
        minPersons = getMinPersons();

        // An activity demanding more guests than another allows leaves no valid count, so the
        // screen closes; the timezone and date setup below is then skipped.
        if (minPersons > maxPersons) {
            Toast.makeText(getActivity(), "Error! Number of guest not consistent!", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {

            try {
                TextView timezoneMessage = (TextView) rootView.findViewById(R.id.timezone_message);
                // Compares raw offsets only, so daylight-saving differences are ignored; the
                // notice is hidden when the device offset equals the Europe/Rome one.
                boolean isEqual = TimeZone.getDefault().getRawOffset() == TimeZone.getTimeZone("Europe/Rome").getRawOffset();
                timezoneMessage.setText(getActivity().getString(R.string.different_timezone_message, TimeZone.getDefault().getID(), TimeZone.getTimeZone("Europe/Rome").getID()));
                timezoneMessage.setVisibility(isEqual ? View.GONE : View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }


            fixedDateActivity = getFixedDateActivityExperience();

            if(fixedDateActivity == null) {
                textDate.setOnClickListener(this);
                textTime.setOnClickListener(this);

                // Without a preset date the labels are not written here, so `onPayButtonPressed`
                // depends on whatever text the layout gives them.
                if (!TextUtils.isEmpty(getMeetingPage().getDate())) {
                    refreshTime();
                }
            } else {
                // Grey background and dark text mark the fields as fixed, because no click
                // listener is attached to them in this branch.
                textDate.setBackgroundResource(R.drawable.background_item_grey);
                textDate.setTextColor(getResources().getColor(R.color.text_dark));

                textTime.setBackgroundResource(R.drawable.background_item_grey);
                textTime.setTextColor(getResources().getColor(R.color.text_dark));

                // The activity's specific date overrides whatever `onCreate` put into
                // `selectedTime`.
                Long fixedDateMs = TimeHelper.getDateFromTimestamp(fixedDateActivity.getSpecificDate()).getTime();
                selectedTime.set(fixedDateMs);
                refreshTime();
            }
        }

        return rootView;
    }

    /**
     * Returns the smallest positive `getUpTo` among the selected activities, never above
     * `MAX_PERSONS`; a value of zero or less means no limit. For example, 6, 0 and 4 give 4. If
     * the loop throws, the value reached so far is returned.
     */
    private int getMaxPersons() {
        maxPersons = MAX_PERSONS;
        try {

            for (PersonActivity pa : getMeetingPage().getSelectedActivities()) {
                Log.d(TAG, "getMaxPersons " + pa.getName() + " # " + pa.getUpTo());
                if (pa.getUpTo() > 0 && pa.getUpTo() < maxPersons) {
                    maxPersons = pa.getUpTo();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxPersons;
    }

    /**
     * Returns the largest `getMinGuests` among the selected activities, starting from the field's
     * current value (initially 1). For example, 2 and 3 give 3, and all values at or below 1 keep
     * 1.
     */
    private int getMinPersons() {
        try {

            for (PersonActivity pa : getMeetingPage().getSelectedActivities()) {
                Log.d(TAG, "getMinPersons " + pa.getName() + " # " + pa.getMinGuests());
                if (pa.getMinGuests() > minPersons) {
                    minPersons = pa.getMinGuests();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return minPersons;
    }

    /**
     * First match in list order wins; it returns null when no activity has a fixed date.
     */
    private PersonActivity getFixedDateActivityExperience() {
        PersonActivity activity = null;
        for (PersonActivity pa : getMeetingPage().getSelectedActivities()) {
            Log.d(TAG, "getSelectedActivities "+pa.getName()+" # "+pa.getActivityType());
            if( pa.getActivityType() == PersonActivity.ActivityType.ONE_SHOT || pa.getActivityType() == PersonActivity.ActivityType.EVENT) {
                activity = pa;
                break;
            }
        }
        return activity;
    }

    /**
     * Wraps each bracketed region of the agreement text in a span that opens the terms page. For
     * "Accept [terms] and [privacy]", both regions become links to the same page. The brackets
     * stay in the displayed text because `ssb` is built from the unchanged string.
     */
    private SpannableStringBuilder getPurchaseAgreementClickable() {
        final String str = getString(R.string.purchase_agreement_new_g);
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);

        int idx1 = str.indexOf("[");
        while (idx1 != -1) {
            // The +1 makes the span include the closing bracket.
            final int idx2 = str.indexOf("]", idx1) + 1;

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Navigator.openHtmlPage(getActivity(), getString(R.string.terms), "https://www.booking-site.example/mobile/terms");
                }
            };
            ssb.setSpan(clickableSpan, idx1, idx2, 0);

            // Searching resumes after the closing bracket, so each bracketed region gets exactly
            // one span.
            idx1 = str.indexOf("[", idx2);
        }
        return ssb;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests a fresh quote each time the fragment starts, using the guest count stored on
        // the meeting page.
        refreshTotal(getMeetingPage().getPersons());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.date:
                datePickerDialog.show(getActivity().getSupportFragmentManager(), DATE_PICKER_TAG);
                break;
            case R.id.time:
                timePickerDialog.show(getActivity().getSupportFragmentManager(), TIME_PICKER_TAG);

                break;
            case R.id.persons:
                showSelectPersonsDialog();
                break;
            case R.id.apply_remove_coupon:
                // An enabled coupon field means no coupon is locked in yet, so the button applies
                // it; a disabled field means one was accepted, so the button removes it.
                if (editextCoupon != null) {
                    if (editextCoupon.isEnabled()) {
                        onApplyCouponPressed();
                    } else {
                        onRemoveCouponPressed();
                    }
                }
                break;
            case R.id.pay:
                onPayButtonPressed();
                break;

        }

    }

    private void onRemoveCouponPressed() {
        try {
            // The text must be cleared before `refreshTotal`, because `getCoupon` reads the field
            // to build the new price request.
            editextCoupon.setText("");
            editextCoupon.setEnabled(true);
            btnApplyRemoveCoupon.setText(R.string.apply);
            refreshTotal(getMeetingPage().getPersons());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onApplyCouponPressed() {
        try {
            // The coupon is sent through `getCoupon` inside `refreshTotal`; the field is locked
            // only later, in `refreshPrices`, once a discount comes back.
            if (editextCoupon != null && !TextUtils.isEmpty(editextCoupon.getText())) {
                refreshTotal(getMeetingPage().getPersons());
                //hide softkeyboard
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(editextCoupon.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPayButtonPressed() {
        // The "--" prefix is the placeholder `refreshTime` writes for a past or unset time.
        if (textTime == null || textTime.getText().toString().startsWith("--") || selectedTime == null) {
            Toast.makeText(getActivity(), R.string.date_error, Toast.LENGTH_SHORT).show();
        } else if(selectedTime.before(getNowTime())) {
            Toast.makeText(getActivity(), R.string.date_error_invalid, Toast.LENGTH_SHORT).show();
        } else {

            // First press: reveals the agreement and scrolls to it. Later presses, once it is
            // visible, go on to payment.
            if (purchaseAgreementLayout == null || purchaseAgreementLayout.getVisibility() != View.VISIBLE) {
                if (purchaseAgreementLayout != null) {
                    if (textTime == null || textTime.getText().toString().startsWith("--")) {
                        Toast.makeText(getActivity(), R.string.date_error, Toast.LENGTH_SHORT).show();
                    } else {
                        purchaseAgreementLayout.setVisibility(View.VISIBLE);
                        // Posting delays the scroll until the newly visible layout has been
                        // measured; scrolling right away could stop short of the new content.
                        contentLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                contentLayout.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    }
                }
            } else {
                // `getPriceG` holds the final price stored by the latest `refreshPrices`, so a
                // zero quote leads to the free confirmation.
                if (getMeetingPage().getPriceG() > 0) {
                    showPaidPaymentChooser();
                } else {
                    showFreePaymentConfirm();
                }
            }
        }
    }

    public Time getNowTime() {
        Time nowTime = new Time();
        nowTime.setToNow();
        return nowTime;
    }

    private void showFreePaymentConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.book);
        builder.setMessage(R.string.confirm);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Books without a payment provider, through the base class's server confirmation,
                // using the `FREE` payment type.
                sendConfirmToServer("free", BookAbsFragment.PaymentType.FREE);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    protected void startFreePayment() {
    }

    /**
     * Offers the payment providers in a custom layout. Each option closes the dialog first and
     * then hands off to the matching payment flow in the base class.
     */
    public void showPaidPaymentChooser() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_payment_type);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_select_payment_type, null);
        builder.setView(dialogLayout);

        builder.setNegativeButton(R.string.cancel, null);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // The listeners are attached after `show()`, on views taken from the inflated layout that
        // the dialog displays.
        dialogLayout.findViewById(R.id.layout_paypal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                startPaypalPayment();
            }
        });

        dialogLayout.findViewById(R.id.layout_stripe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                startStripePayment();
            }
        });

    }

    public void showSelectPersonsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.person_number);

        ArrayAdapter<Integer> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice);
        for (int i = minPersons; i <= maxPersons; i++) {
            arrayAdapter.add(i);
        }

        builder.setNegativeButton(android.R.string.cancel, null);

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // the list starts at minPersons
                refreshTotal(minPersons + which);
            }
        });

        builder.show();
    }

    private void refreshTime() {
        if (selectedTime != null) {
            // A past moment is shown as placeholders, and those placeholders block payment in
            // `onPayButtonPressed`.
            if(selectedTime.before(getNowTime())) {
                textTime.setText("--:--");
                textDate.setText("--/--/----");
            } else {
                textTime.setText(String.format("%02d:%02d", selectedTime.hour, selectedTime.minute));
                // One is added to the month because `Time` months start at zero; `monthDay` 5 with
                // `month` 1 displays as "05/02/" followed by the year.
                textDate.setText(String.format("%02d/%02d/%02d", selectedTime.monthDay, selectedTime.month + 1, selectedTime.year));
            }
        }
    }

    /**
     * Raises a count below `minPersons` to the minimum, stores it on the meeting page, hides the
     * content while the quote loads, and shows it again on both success and error. Nothing happens
     * when `selectedTime` is null.
     */
    private void refreshTotal(int persons) {
        if (selectedTime != null) {
            if (persons < minPersons) {
                persons = minPersons;
            }
            getMeetingPage().setPersons(persons);

            startProgressBar();
            textPersons.setText(Integer.toString(persons));

            // The request carries the whole meeting page with the updated guest count, plus the
            // current coupon text.
            DaoUtil.getPrice(getMeetingPage(), getCoupon(), new DaoUtil.OnConnectionResponseListener<MeetingPagePrice>() {
                @Override
                public void onConnectionResponseSuccess(MeetingPagePrice meetingPagePrice) {
                    refreshPrices(meetingPagePrice);
                    stopProgressBar();
                }

                @Override
                public void onConnectionResponseError(String message) {
                    stopProgressBar();
                    try {
                        // Falls back to a generic error text when the server gives no message.
                        if (TextUtils.isEmpty(message)) {
                            Toast.makeText(getActivity(), R.string.generic_error, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    protected void refreshPrices(MeetingPagePrice meetingPagePrice) {
        if (meetingPagePrice != null) {
            // Stores the quoted final price on the meeting page; `onPayButtonPressed` uses it to
            // choose between the free and paid paths.
            getMeetingPage().setPriceG(meetingPagePrice.getFinalPrice());
            // Shows at most one decimal, so 2.0 hours displays as "2" and 2.5 as "2.5".
            NumberFormat nf1 = new DecimalFormat("####.#");
            textExperienceHours.setText(nf1.format(meetingPagePrice.getHours()) + " " + getString(R.string.hours));
            // Whole amounts drop their decimals and others show two: 25.0 becomes "25 €" and 25.5
            // becomes "25.50 €".
            textExperiencePrice.setText(String.format(meetingPagePrice.getExpPrice() % 1 == 0 ? "%.0f €" : "%.2f €", meetingPagePrice.getExpPrice()));
            textExperienceServicePrice.setText(String.format(meetingPagePrice.getFeePrice() % 1 == 0 ? "%.0f €" : "%.2f €", meetingPagePrice.getFeePrice()));
            textExperienceTotalPrice.setText(String.format(meetingPagePrice.getFinalPrice() % 1 == 0 ? "%.0f €" : "%.2f €", meetingPagePrice.getFinalPrice()));


            // The promo note is shown only when present; this method never hides it again.
            if (!TextUtils.isEmpty(meetingPagePrice.getPromoNote())) {
                textExperienceServicePricePromo.setText(meetingPagePrice.getPromoNote());
                textExperienceServicePricePromo.setVisibility(View.VISIBLE);
            }

            if (meetingPagePrice.getWalletUsed() != 0) {
                textExperienceWalletUsedLayout.setVisibility(View.VISIBLE);
                // Truncated to an integer and shown as a deduction, so 12.7 displays as "-12".
                textExperienceWalletUsed.setText("-" + Math.abs((int) meetingPagePrice.getWalletUsed()));
            } else {
                textExperienceWalletUsedLayout.setVisibility(View.GONE);
            }

            //discount
            double discountAmount = meetingPagePrice.getExpPrice() + meetingPagePrice.getFeePrice() - meetingPagePrice.getFinalPrice();

            // A discount while coupon text is present means the coupon was accepted, so the field
            // is locked and the button switches to removing it.
            if (discountAmount > 0 && !TextUtils.isEmpty(editextCoupon.getText().toString())) {
                textDiscount.setVisibility(View.VISIBLE);
                textDiscount.setText(String.format(getString(R.string.discount_amount), discountAmount));

                btnApplyRemoveCoupon.setText(R.string.remove);
                editextCoupon.setEnabled(false);
            } else if (discountAmount > 0) {
                textDiscount.setVisibility(View.VISIBLE);
                textDiscount.setText(String.format(getString(R.string.discount_amount), discountAmount));

                btnApplyRemoveCoupon.setEnabled(true);
                editextCoupon.setEnabled(true);
            } else {
                textDiscount.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

        // Keeps the current date and sets seconds to zero; a time not later than now is rejected
        // with a notice and the previous selection is kept.
        Time newTime = new Time();
        newTime.set(0, minute, hourOfDay, selectedTime.monthDay, selectedTime.month, selectedTime.year);
        if (newTime.after(getNowTime())) {
            selectedTime = newTime;
            refreshTime();
        } else {
            Toast.makeText(getActivity(), R.string.date_error_invalid, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        Time newTime = new Time();
        // Keeps the current hour and minute on the new day; the same later-than-now rule as
        // `onTimeSet` applies.
        newTime.set(0, selectedTime.minute, selectedTime.hour, day, month, year);
        if (newTime.after(getNowTime())) {
            selectedTime = newTime;
            refreshTime();
        } else {
            Toast.makeText(getActivity(), R.string.date_error_invalid, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void startProgressBar() {
        super.startProgressBar();

        // Content is hidden while a request runs, so the price fields cannot be edited during
        // loading.
        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }


    }

    @Override
    public void stopProgressBar() {
        super.stopProgressBar();

        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected String getSelectedTimestamp() {
        try {
            if (selectedTime != null) {
                // `toMillis(false)` takes the daylight-saving flag into account. Null is returned
                // when no time is set or the conversion throws.
                return TimeHelper.getTimestampFromDateOld(new Date(selectedTime.toMillis(false)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected String getCoupon() {
        // Gives an empty string when the field or its text is missing, so price requests always
        // get a non-null coupon.
        return editextCoupon != null && editextCoupon.getText() != null ? editextCoupon.getText().toString() : "";
    }

    @Override
    protected void showPurchaseSuccess() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.great);
            builder.setMessage(R.string.purchase_ok);
            builder.setPositiveButton(android.R.string.ok, null);
            // The dismiss listener runs however the dialog is closed, so every dismissal returns
            // the booked meeting page as `RESULT_OK` and closes the activity.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Intent result = new Intent();
                    result.putExtra("MeetingPage", getMeetingPage());
                    getActivity().setResult(Activity.RESULT_OK, result);
                    getActivity().finish();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
