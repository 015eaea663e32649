/*
 * Shows one review in a dialog: the reviewer's name as title, their photo cropped to a circle as
 * icon, the comment text, and one rating row per score. Each of the nine scores sets the level of
 * its rating image and hides its row when the score is not positive. The photo comes only from
 * AQuery's cache, so an uncached image leaves the dialog without an icon rather than loading it.
 */
package com.welvelin.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.welvelin.R;
import com.welvelin.models.MeetingReview;

public class ReviewUtils {

    public static void showFullReviewDialog(Context context, MeetingReview meetingReview){
        try {
            AQuery aq = new AQuery(context);
            // getCachedImage does no download; null means the image is not cached.
            Bitmap image = aq.getCachedImage(meetingReview.getFromImageUrl());

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(meetingReview.getFromName());
            if ( image != null ) {
                // The BitmapDrawable is built with the context's resources so the icon is scaled
                // for the screen density.
                builder.setIcon(new BitmapDrawable(context.getResources(), ImageUtils.getCircleBitmap(image)));
            }
            builder.setCancelable(true);
            // A null listener makes OK simply close the dialog; setCancelable(true) lets Back
            // close it as well.
            builder.setPositiveButton(android.R.string.ok, null);

            // Inflated with a null parent, since the dialog provides the container once setView is
            // applied.
            View dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_review, null);
            builder.setView(dialogLayout);

            // Filled after setView but before create and show, so the views hold their data when
            // the dialog first draws.
            fillReviewDialogView(dialogLayout, meetingReview);

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            // Any failure, such as an id missing from dialog_review or a null review, is only
            // logged.
            e.printStackTrace();
        }
    }

	/**
	 * Every id looked up must exist in dialog_review, or findViewById returns null and the
	 * following calls throw.
	 */
	private static void fillReviewDialogView(View rootView, MeetingReview meetingReview) {
        TextView reviewLong = (TextView) rootView.findViewById(R.id.reviewTextLong);
        reviewLong.setText(meetingReview.getComment());

        ImageView rating_reliability_g = (ImageView) rootView.findViewById(R.id.rating_reliability_g);
        ImageView rating_enthusiasm_g = (ImageView) rootView.findViewById(R.id.rating_enthusiasm_g);
        ImageView rating_engagement_g = (ImageView) rootView.findViewById(R.id.rating_engagement_g);
        ImageView rating_reliability_lf = (ImageView) rootView.findViewById(R.id.rating_reliability_lf);
        ImageView rating_enthusiasm_lf = (ImageView) rootView.findViewById(R.id.rating_enthusiasm_lf);
        ImageView rating_engagement_lf = (ImageView) rootView.findViewById(R.id.rating_engagement_lf);
        ImageView rating_activity = (ImageView) rootView.findViewById(R.id.rating_activity);
        ImageView rating_act_authenticity = (ImageView) rootView.findViewById(R.id.rating_act_authenticity);
        ImageView rating_lf_competence = (ImageView) rootView.findViewById(R.id.rating_lf_competence);

        View layout_reliability_g = rootView.findViewById(R.id.layout_reliability_g);
        View layout_enthusiasm_g = rootView.findViewById(R.id.layout_enthusiasm_g);
        View layout_engagement_g = rootView.findViewById(R.id.layout_engagement_g);
        View layout_reliability_lf = rootView.findViewById(R.id.layout_reliability_lf);
        View layout_enthusiasm_lf = rootView.findViewById(R.id.layout_enthusiasm_lf);
        View layout_engagement_lf = rootView.findViewById(R.id.layout_engagement_lf);
        View layout_activity = rootView.findViewById(R.id.layout_activity);
        View layout_act_authenticity = rootView.findViewById(R.id.layout_act_authenticity);
        View layout_lf_competence = rootView.findViewById(R.id.layout_lf_competence);

        // Each image level is twice its score, so half-point scores map to distinct whole levels
        // for the drawable to pick from.
        rating_reliability_g.setImageLevel(getImageLevelFromRating(meetingReview.getRateGReliability()));
        rating_enthusiasm_g.setImageLevel(getImageLevelFromRating(meetingReview.getRateGEnthusiasm()));
        rating_engagement_g.setImageLevel(getImageLevelFromRating(meetingReview.getRateGEngagement()));
        rating_reliability_lf.setImageLevel(getImageLevelFromRating(meetingReview.getRateLFReliability()));
        rating_enthusiasm_lf.setImageLevel(getImageLevelFromRating(meetingReview.getRateLFEnthusiasm()));
        rating_engagement_lf.setImageLevel(getImageLevelFromRating(meetingReview.getRateLFEngagement()));
        rating_activity.setImageLevel(getImageLevelFromRating(meetingReview.getRateActivity()));
        rating_act_authenticity.setImageLevel(getImageLevelFromRating(meetingReview.getRateActAuthenticity()));
        rating_lf_competence.setImageLevel(getImageLevelFromRating(meetingReview.getRateActLFCompetence()));

        // A score of 0 or less hides the whole row with GONE so it takes no space; its image level
        // has still been set above.
        layout_reliability_g.setVisibility(meetingReview.getRateGReliability() > 0? View.VISIBLE : View.GONE);
        layout_enthusiasm_g.setVisibility(meetingReview.getRateGEnthusiasm() > 0? View.VISIBLE : View.GONE);
        layout_engagement_g.setVisibility(meetingReview.getRateGEngagement() > 0? View.VISIBLE : View.GONE);
        layout_reliability_lf.setVisibility(meetingReview.getRateLFReliability() > 0? View.VISIBLE : View.GONE);
        layout_enthusiasm_lf.setVisibility(meetingReview.getRateLFEnthusiasm() > 0? View.VISIBLE : View.GONE);
        layout_engagement_lf.setVisibility(meetingReview.getRateLFEngagement() > 0? View.VISIBLE : View.GONE);
        layout_activity.setVisibility(meetingReview.getRateActivity() > 0? View.VISIBLE : View.GONE);
        layout_act_authenticity.setVisibility(meetingReview.getRateActAuthenticity() > 0? View.VISIBLE : View.GONE);
        layout_lf_competence.setVisibility(meetingReview.getRateActLFCompetence() > 0? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Rating 3.5 gives level 7, and 4.25 gives 8.5, truncated to 8; a negative rating gives a
	 * negative level.
	 */
	private static int getImageLevelFromRating(double rating) {    	
		return (int)(2.0d * rating);
	}
}
