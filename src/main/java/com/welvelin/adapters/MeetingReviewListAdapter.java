/*
 * Binds meeting reviews to list rows inflated from adapter_meeting_review, reusing a recycled row
 * when the list passes one in. getView only inflates the row and looks up the item. The static
 * fill method does all the binding, so other code can fill the same layout outside a list.
 * Reviewer name, comment, city and short creation date go into text views, the rating becomes an
 * image level, and the avatar loads asynchronously through AQuery.
 */
package com.welvelin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.welvelin.R;
import com.welvelin.models.MeetingReview;
import com.welvelin.util.TimeHelper;

import java.util.ArrayList;

public class MeetingReviewListAdapter extends ArrayAdapter<MeetingReview> {

    Context context;

    public MeetingReviewListAdapter(Context context, ArrayList<MeetingReview> objects) {
        super(context, 0, objects);
        this.context = context;
    }

    /**
     * Inflates only when there is no view to recycle; a recycled row is refilled in full by the
     * fill method, so nothing from its previous review is left showing.
     */
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_meeting_review, viewGroup, false);
        }

        MeetingReview meetingReview = getItem(position);
        fillMeetingReviewAdapterView(convertView, meetingReview);
        return convertView;
    }

    /**
     * Any exception while binding is printed and swallowed, so a malformed review does not crash
     * the list, and getView still returns the view.
     */
    public static void fillMeetingReviewAdapterView(View v, MeetingReview meetingReview) {
        try {
            AQuery aq = new AQuery(v);

            ImageView avatar = (ImageView) v.findViewById(R.id.avatar);
            ImageView rating = (ImageView) v.findViewById(R.id.rating);
            TextView name = (TextView) v.findViewById(R.id.name);
            TextView reviewShort = (TextView) v.findViewById(R.id.reviewTextShort);
            TextView location = (TextView) v.findViewById(R.id.location);
            TextView dateString = (TextView) v.findViewById(R.id.dateString);

            name.setText(meetingReview.getFromName());
            reviewShort.setText(meetingReview.getComment());
            location.setText(meetingReview.getFromCity());
            // The creation date is formatted with the view's own context, so this works for any
            // view passed in, not just list rows.
            dateString.setText(TimeHelper.getReadableShortDateFromTimestamp(v.getContext(), meetingReview.getCreationDate()));
            rating.setImageLevel(getImageLevelFromRating(meetingReview.getRating()));

            // AQuery arguments: memory and file cache on, no target width, no fallback image, no
            // preset bitmap, and a fade-in only when the image comes from the network.
            aq.id(avatar).image(meetingReview.getFromImageUrl(), true, true, 0, 0, null, AQuery.FADE_IN_NETWORK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a rating to a drawable level at two levels per unit, truncating toward zero: 3.5 gives
     * 7, and 4.74 gives 9 because 9.48 is cut down.
     */
    private static int getImageLevelFromRating(double rating){
        return (int)(rating * 2);
    }
}
