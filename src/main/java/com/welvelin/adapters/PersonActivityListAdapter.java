/*
 * Shows a person's activities as list rows from adapter_person_activities, each with a collapsed
 * summary and an expandable details section. getView inflates or reuses a row, fills it through
 * the static fillPersonActivityView, then expands it only if it equals the activity chosen at
 * construction. Filling always resets the row to collapsed first and sets or hides every field in
 * both branches, because recycled rows carry state from earlier items. The show, hide and toggle
 * helpers switch between the short description and the details section, and callers can use them
 * on any row view. The page-change listener lives in a static field, so every row's availability
 * link calls the listener given to the most recently built adapter.
 */
package com.welvelin.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.welvelin.R;
import com.welvelin.fragments.MeetingPageFragment;
import com.welvelin.models.PersonActivity;
import com.welvelin.ui.SquareHeightImageView;
import com.welvelin.util.TimeHelper;

import java.util.ArrayList;

public class PersonActivityListAdapter extends ArrayAdapter<PersonActivity> {

    private Context context;
    /**
     * Activity whose row is shown expanded, matched with equals, so matching follows
     * PersonActivity's equals. Null means no row is expanded.
     */
    private PersonActivity selectedPersonActivity;
    /**
     * Static so the click handler built inside the static fill method can reach it. Every
     * constructor call overwrites it, including with null from the short constructor.
     */
    private static MeetingPageFragment.OnChangePageListener onChangePageListener;

    public PersonActivityListAdapter(Context context, ArrayList<PersonActivity> activities) {
        // Passes resource id 0 because getView inflates its own layout, with no selection and a
        // null listener, which also clears the shared listener.
        this(context, 0, activities, null, null);
    }

    public PersonActivityListAdapter(
            Context context, int textViewResourceId, ArrayList<PersonActivity> activities,
            PersonActivity selectedPersonActivity,
            MeetingPageFragment.OnChangePageListener onChangePageListener) {
        super(context, textViewResourceId, activities);

        this.context = context;
        this.selectedPersonActivity = selectedPersonActivity;
        PersonActivityListAdapter.onChangePageListener = onChangePageListener;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_person_activities, viewGroup, false);
        }

        PersonActivity personActivity = getItem(position);
        // Filling must run before the expansion check, because filling collapses the row; in the
        // other order the selected row would be collapsed again.
        fillPersonActivityView(getContext(), convertView, personActivity);

        if (selectedPersonActivity != null
                && selectedPersonActivity.equals(personActivity)) {
            //Expand selected activity
            showExpandableLayout(convertView);
        }

        return convertView;
    }

    /**
     * Sets every field of one activity row from the item. Each optional field gets an explicit
     * visibility in both branches, so a reused row never keeps a value from its previous item.
     * Exceptions are printed and swallowed, so the row is returned even when binding fails.
     */
    public static void fillPersonActivityView(final Context context, View v, final PersonActivity personActivity) {
        try {
            AQuery aq = new AQuery(v);

            ImageView image = (ImageView) v.findViewById(R.id.image);
            ImageView avatar = (ImageView) v.findViewById(R.id.avatar);
            ImageView categoryImg = (ImageView) v.findViewById(R.id.categoryImg);
            TextView name = (TextView) v.findViewById(R.id.name);
            TextView descriptionShort = (TextView) v.findViewById(R.id.description_short);
            TextView descriptionLong = (TextView) v.findViewById(R.id.description_long);
            TextView duration = (TextView) v.findViewById(R.id.duration);
            TextView city = (TextView) v.findViewById(R.id.city);
            TextView upToPeople = (TextView) v.findViewById(R.id.upToPeople);
            View upToPeopleContainer = v.findViewById(R.id.upToPeopleContainer);

            TextView minGuests = (TextView) v.findViewById(R.id.minGuests);
            View minGuestsPeopleContainer = v.findViewById(R.id.minGuestsPeopleContainer);

            View tagContainer = v.findViewById(R.id.tagContainer);

            View bgPriceFrom = v.findViewById(R.id.bg_price_from);
            View bgFixedDate = v.findViewById(R.id.bg_fixed_date);
            TextView date = (TextView) v.findViewById(R.id.date);
            TextView tickets = (TextView) v.findViewById(R.id.tickets);
            TextView additionalPrice = (TextView) v.findViewById(R.id.additionalPrice);
            View additionalPriceLayout = v.findViewById(R.id.additionalPriceContainer);
            TextView textPriceFrom = (TextView) v.findViewById(R.id.txt_price_from);
            TextView price = (TextView) v.findViewById(R.id.price);
            TextView textPriceCurrency = (TextView) v.findViewById(R.id.txt_price_currency);

            LinearLayout additionalServiceImgsLayout = (LinearLayout) v.findViewById(R.id.additionalServiceImgsLayout);
            View additionalServiceContainer = v.findViewById(R.id.additionalServiceContainer);

            View expandableLayout = v.findViewById(R.id.expandableLayout);
            ToggleButton toggleButton = (ToggleButton) v.findViewById(R.id.toggleButton);
            TextView category = (TextView) v.findViewById(R.id.category);
            TextView tag = (TextView) v.findViewById(R.id.tag);
            TextView availability = (TextView) v.findViewById(R.id.availability);
            TextView textHow = (TextView) v.findViewById(R.id.how_text);
            TextView textWhen = (TextView) v.findViewById(R.id.when_text);
            TextView textWhy = (TextView) v.findViewById(R.id.why_text);
            TextView textToKnow = (TextView) v.findViewById(R.id.to_know_text);
            View titleHow = v.findViewById(R.id.how_title);
            View titleWhen = v.findViewById(R.id.when_title);
            View titleWhy = v.findViewById(R.id.why_title);
            View titleToKnow = v.findViewById(R.id.to_know_title);
            View howWhenWhyToknowLayout = v.findViewById(R.id.how_when_why_toknow_layout);

            ImageView imgLevelSocial = (ImageView) v.findViewById(R.id.level_social);
            ImageView imgLevelInformative = (ImageView) v.findViewById(R.id.level_informative);

            // Every row starts collapsed, showing its short description, with the toggle hidden.
            // Only getView expands the selected row afterwards.
            toggleButton.setVisibility(View.GONE);
            expandableLayout.setVisibility(View.GONE);
            descriptionShort.setVisibility(View.VISIBLE);

            name.setText(personActivity.getName());
            // The description is trimmed and used for both the collapsed and the expanded text.
            descriptionShort.setText(personActivity.getDescription().trim());
            descriptionLong.setText(personActivity.getDescription().trim());
            // The city label is hidden rather than left blank when there is no city.
            if (!TextUtils.isEmpty(personActivity.getCity())) {
                city.setVisibility(View.VISIBLE);
                city.setText(personActivity.getCity());
            } else {
                city.setVisibility(View.GONE);
            }

            // The price is trimmed before the emptiness check, so a value of only spaces also
            // hides the container.
            if (TextUtils.isEmpty(personActivity.getAdditionalPrice().trim())) {
                additionalPriceLayout.setVisibility(View.GONE);
            } else {
                additionalPriceLayout.setVisibility(View.VISIBLE);
                additionalPrice.setText(personActivity.getAdditionalPrice().trim());
            }

            // The duration text comes from a string resource with the hour count as its argument.
            duration.setText(context.getString(R.string.duration_activity, personActivity.getHours()));
            // Zero or negative counts hide the whole container, and the same rule holds for
            // minimum guests below. For example, upTo 8 shows "8" and upTo 0 hides the container.
            if (personActivity.getUpTo() > 0) {
                upToPeopleContainer.setVisibility(View.VISIBLE);
                upToPeople.setText("" + personActivity.getUpTo());
            } else {
                upToPeopleContainer.setVisibility(View.GONE);
            }

            if(personActivity.getMinGuests() > 0){
                minGuestsPeopleContainer.setVisibility(View.VISIBLE);
                minGuests.setText("" + personActivity.getMinGuests());
            }
            else{
                minGuestsPeopleContainer.setVisibility(View.GONE);
            }

            // Cleared first because the row may be recycled; without this, images from earlier
            // items would pile up in the strip.
            additionalServiceImgsLayout.removeAllViews();
            if(personActivity.getAdditionalServiceImgs().isEmpty()){
                additionalServiceContainer.setVisibility(View.GONE);
            }
            else {
                additionalServiceContainer.setVisibility(View.VISIBLE);
                for (int i = 0; i < personActivity.getAdditionalServiceImgs().size(); i++) {
                    // One square-height image per URL fills the strip's height with width from its
                    // content; each is loaded through AQuery with caching and a fade-in.
                    SquareHeightImageView iv = new SquareHeightImageView(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    iv.setLayoutParams(params);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    iv.setAdjustViewBounds(true);
                    aq.id(iv).image(personActivity.getAdditionalServiceImgs().get(i), true, true, 0, 0, null, AQuery.FADE_IN_NETWORK);
                    additionalServiceImgsLayout.addView(iv);
                }
            }

            category.setText(personActivity.getCategory());

            // Three price formats are used. A price of 0 shows "Free" on green, with the "from"
            // and currency labels hidden. A whole number such as 25.0 shows "25", and any other
            // value such as 25.5 shows "25.50", both on blue with the labels shown. String.format
            // uses the default locale, so the decimal separator follows the device.
            if(personActivity.getFromPrice() == 0) {
                price.setText("Free");
                bgPriceFrom.setBackgroundResource(R.drawable.background_item_green_transparent);
                textPriceFrom.setVisibility(View.GONE);
                textPriceCurrency.setVisibility(View.GONE);
            } else if ((personActivity.getFromPrice() % 1) == 0.0){
                price.setText(String.format("%.0f", personActivity.getFromPrice()));
                bgPriceFrom.setBackgroundResource(R.drawable.background_item_blue_transparent);
                textPriceFrom.setVisibility(View.VISIBLE);
                textPriceCurrency.setVisibility(View.VISIBLE);
            }
            else{
                price.setText(String.format("%.2f", personActivity.getFromPrice()));
                bgPriceFrom.setBackgroundResource(R.drawable.background_item_blue_transparent);
                textPriceFrom.setVisibility(View.VISIBLE);
                textPriceCurrency.setVisibility(View.VISIBLE);
            }

            // Each listed type sets the fixed-date badge, tickets and availability, and resets the
            // availability click listener, because a recycled row may still hold a standard row's
            // handler. The switch has no default, so any other type leaves these views as they
            // were.
            switch(personActivity.getActivityType()) {
                case STANDARD:
                    // Standard activities have no fixed date. Their availability text instead acts
                    // as a link.
                    bgFixedDate.setVisibility(View.GONE);
                    tickets.setVisibility(View.GONE);
                    availability.setText(R.string.availability_message_underlined);
                    // Tapping availability on a standard activity asks the shared listener to
                    // switch to page 0; nothing happens while the listener is null.
                    availability.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(onChangePageListener != null){
                                onChangePageListener.changePage(0);
                            }
                        }
                    });
                    break;
                case EVENT:
                    bgFixedDate.setVisibility(View.VISIBLE);
                    // Events show their specific date both in the badge (date only) and in the
                    // availability text (date and time).
                    date.setText(TimeHelper.getReadableShortDateFromTimestamp(context, personActivity.getSpecificDate()));
                    // The ticket count is a floating value printed with no decimals. A negative
                    // count hides the label, while 0 still shows.
                    if (personActivity.getTicketsLeft() >= 0) {
                        tickets.setVisibility(View.VISIBLE);
                        tickets.setText(context.getString(R.string.ticket_left, String.format("%.0f", personActivity.getTicketsLeft())));
                    } else {
                        tickets.setVisibility(View.GONE);
                    }
                    availability.setOnClickListener(null);
                    availability.setText(TimeHelper.getReadableShortDateTimeFromTimestamp(context, personActivity.getSpecificDate()));
                    break;
                // One-shot activities show the same dates as events but never a ticket count.
                case ONE_SHOT:
                    bgFixedDate.setVisibility(View.VISIBLE);
                    date.setText(TimeHelper.getReadableShortDateFromTimestamp(context, personActivity.getSpecificDate()));
                    tickets.setVisibility(View.GONE);
                    availability.setOnClickListener(null);
                    availability.setText(TimeHelper.getReadableShortDateTimeFromTimestamp(context, personActivity.getSpecificDate()));
                    break;
            }

            // Tag handling has its own try, so a failure here does not skip the images, detail
            // sections and rating levels below.
            try {
                if (!TextUtils.isEmpty(personActivity.getTags())) {
                    tagContainer.setVisibility(View.VISIBLE);
                    // Tags that already contain any "#" are shown unchanged. Otherwise each space
                    // becomes " #" and one "#" is put in front, so "hiking beach" becomes "#hiking
                    // #beach".
                    tag.setText(personActivity.getTags().contains("#") ? personActivity.getTags() : "#" + personActivity.getTags().replace(" ", " #"));
                } else {
                    tagContainer.setVisibility(View.GONE);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

            // These three images use the same AQuery options: caches on, no target width, no
            // fallback, and a fade-in on network load.
            aq.id(avatar).image(personActivity.getUserProfilePhoto(), true, true, 0, 0, null, AQuery.FADE_IN_NETWORK);
            aq.id(image).image(personActivity.getImageUrl(), true, true, 0, 0, null, AQuery.FADE_IN_NETWORK);
            aq.id(categoryImg).image(personActivity.getCategoryImg(), true, true, 0, 0, null, AQuery.FADE_IN_NETWORK);

            // Each how, when, why and to-know pair of title and text is hidden when its text is
            // empty.
            titleHow.setVisibility(TextUtils.isEmpty(personActivity.getHow()) ? View.GONE : View.VISIBLE);
            textHow.setVisibility(TextUtils.isEmpty(personActivity.getHow()) ? View.GONE : View.VISIBLE);
            textHow.setText(personActivity.getHow());
            titleWhen.setVisibility(TextUtils.isEmpty(personActivity.getWhen()) ? View.GONE : View.VISIBLE);
            textWhen.setVisibility(TextUtils.isEmpty(personActivity.getWhen()) ? View.GONE : View.VISIBLE);
            textWhen.setText(personActivity.getWhen());
            titleWhy.setVisibility(TextUtils.isEmpty(personActivity.getWhy()) ? View.GONE : View.VISIBLE);
            textWhy.setVisibility(TextUtils.isEmpty(personActivity.getWhy()) ? View.GONE : View.VISIBLE);
            textWhy.setText(personActivity.getWhy());
            titleToKnow.setVisibility(TextUtils.isEmpty(personActivity.getToKnow()) ? View.GONE : View.VISIBLE);
            textToKnow.setVisibility(TextUtils.isEmpty(personActivity.getToKnow()) ? View.GONE : View.VISIBLE);
            textToKnow.setText(personActivity.getToKnow());
            // The surrounding block is hidden only when all four texts are empty; one non-empty
            // text keeps it visible.
            howWhenWhyToknowLayout.setVisibility(
                    TextUtils.isEmpty(personActivity.getHow()) &&
                    TextUtils.isEmpty(personActivity.getWhen()) &&
                    TextUtils.isEmpty(personActivity.getWhy()) &&
                    TextUtils.isEmpty(personActivity.getToKnow())
                    ? View.GONE : View.VISIBLE);

            // Rates are cast to int, which truncates toward zero, so a social rate of 3.9 gives
            // level 3.
            imgLevelSocial.setImageLevel((int) personActivity.getSocialRate());
            imgLevelInformative.setImageLevel((int) personActivity.getInformativeRate());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collapses a row by hiding the details and showing the short description. A view missing
     * either id is left untouched.
     */
    public static void hideExpandableLayout(View v){
        try {
            View expandableLayout = v.findViewById(R.id.expandableLayout);
            View descriptionShort = v.findViewById(R.id.description_short);
            if(expandableLayout != null && descriptionShort != null) {
                expandableLayout.setVisibility(View.GONE);
                descriptionShort.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The inverse of hide, with the same guard. getView calls it for the selected item after
     * filling.
     */
    public static void showExpandableLayout(View v){
        try {
            View expandableLayout = v.findViewById(R.id.expandableLayout);
            View descriptionShort = v.findViewById(R.id.description_short);
            if(expandableLayout != null && descriptionShort != null) {
                expandableLayout.setVisibility(View.VISIBLE);
                descriptionShort.setVisibility(View.GONE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Any visibility other than VISIBLE, including INVISIBLE, counts as collapsed, so the toggle
     * expands it.
     */
    public static void toggleExpandableLayout(View v){
        try {
            View expandableLayout = v.findViewById(R.id.expandableLayout);
            View descriptionShort = v.findViewById(R.id.description_short);
            if(expandableLayout != null && descriptionShort != null) {
                if(expandableLayout.getVisibility() == View.VISIBLE){
                    hideExpandableLayout(v);
                }
                else{
                    showExpandableLayout(v);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
