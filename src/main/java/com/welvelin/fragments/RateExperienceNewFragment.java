/*
 * Lets one side of a meeting review the other, with an experience rating, shared votes and a
 * comment. onCreate picks the direction: the guest rates the local friend, who gets three extra
 * votes, and the insider rates the guest; anyone else closes the activity. Send builds the
 * matching review only when the comment is non-empty and every required bar is at least 1, then
 * posts it through DaoUtil. While the request runs, the progress bar hides the form, and on
 * success the activity finishes with RESULT_OK.
 */
package com.welvelin.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelin.R;
import com.welvelin.connectivity.DaoUtil;
import com.welvelin.models.MeetingPage;
import com.welvelin.models.ReviewGuest;
import com.welvelin.models.ReviewLocalFriend;

public class RateExperienceNewFragment extends MeetingPageBaseAbsFragment<RateExperienceNewFragment> implements View.OnClickListener {
    public static final String TAG=RateExperienceNewFragment.class.getSimpleName();

    private RatingBar ratingBarExperience;

    // votes used by both kinds of review
    private RatingBar ratingBarEnthusiasm;
    private RatingBar ratingBarEngagement;
    private RatingBar ratingBarReliability;

    // extra votes when rating a local friend
    private RatingBar ratingBarLFCompetence;
    private RatingBar ratingBarActivity;
    private RatingBar ratingBarActivityAuthenticity;

    private EditText editTextcomment;

    private View contentView;

    /**
     * True when the current user is the meeting's guest and is rating a local friend. It also
     * controls the title, the extra vote layout and which review type is sent.
     */
    private boolean isRatingLF;

    public static RateExperienceNewFragment newInstance(MeetingPage meetingPage) {
        return new RateExperienceNewFragment().putMeetingPageParam(meetingPage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().setTitle(getString(R.string.rate_,getPerson().getNameSurname()));

        // Roles are matched with equals. A user who is neither the guest nor the insider finishes
        // the activity, and isRatingLF stays false.
        if (getCurrentUser().equals(getMeetingPage().getGuest())) {
        isRatingLF = true;
        }else if (getCurrentUser().equals(getMeetingPage().getInsider())){
        isRatingLF=false;
        }else {
        getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rate_experience, container, false);

        contentView=rootView.findViewById(R.id.contentView);

        rootView.findViewById(R.id.send).setOnClickListener(this);

        ((TextView)rootView.findViewById(R.id.description_text)).setText(getString(R.string.review_page_description_,getPerson().getNameSurname()));

        ((TextView)rootView.findViewById(R.id.vote_g_lf_title)).setText(isRatingLF?R.string.vote_lf
        :R.string.vote_g);

        // The competence, activity and authenticity bars are shown only when a local friend is
        // being rated.
        rootView.findViewById(R.id.vote_lf_extra_layout).setVisibility(isRatingLF?View.VISIBLE:View.GONE);

        editTextcomment=(EditText)rootView.findViewById(R.id.comment);
        // The hint's format arguments are the name, the role label and the name again.
        editTextcomment.setHint(getString(R.string.review_comment_hint,
        getPerson().getNameSurname()
        ,isRatingLF?"Local Friend":"Guest",getPerson().getNameSurname()
        ));

        ratingBarExperience=(RatingBar)rootView.findViewById(R.id.ratingBar_experience);

        ratingBarEnthusiasm=(RatingBar)rootView.findViewById(R.id.ratingBar_enthusiasm);
        ratingBarEngagement=(RatingBar)rootView.findViewById(R.id.ratingBar_engagement);
        ratingBarReliability=(RatingBar)rootView.findViewById(R.id.ratingBar_reliability);

        ratingBarLFCompetence=(RatingBar)rootView.findViewById(R.id.ratingBar_lf_competence);
        ratingBarActivity=(RatingBar)rootView.findViewById(R.id.ratingBar_activity);
        ratingBarActivityAuthenticity=(RatingBar)rootView.findViewById(R.id.ratingBar_act_authenticity);

        return rootView;
    }

    /**
     * Returns null, after a toast, when the comment is blank after trimming or any of the seven
     * bars is below 1. Exceptions are printed and also give null.
     */
    private ReviewLocalFriend getRatingLocalFriend(){

        try{
            String review=editTextcomment.getText().toString().trim();

            int voteExperience=ratingBarExperience.getProgress();

            int voteEnthusiasm=ratingBarEnthusiasm.getProgress();
            int voteEngagement=ratingBarEngagement.getProgress();
            int voteReliability=ratingBarReliability.getProgress();

            int voteCompetence=ratingBarLFCompetence.getProgress();
            int voteActivity=ratingBarActivity.getProgress();
            int voteAuthenticity=ratingBarActivityAuthenticity.getProgress();

            // One toast covers both an empty comment and an unset bar, so the user is not told
            // which one failed.
            if(!TextUtils.isEmpty(review) && checkRatings(voteExperience,voteEnthusiasm,voteEngagement,voteReliability,voteCompetence,voteActivity,voteAuthenticity)){

                ReviewLocalFriend reviewLocalFriend=new ReviewLocalFriend();
                reviewLocalFriend.setReview(review);

                reviewLocalFriend.setRate(voteExperience);

                reviewLocalFriend.setRateLFEnthusiasm(voteEnthusiasm);
                reviewLocalFriend.setRateLFEngagement(voteEngagement);
                reviewLocalFriend.setRateLFReliability(voteReliability);

                reviewLocalFriend.setRateLFCompetence(voteCompetence);
                reviewLocalFriend.setRateActivity(voteActivity);
                reviewLocalFriend.setRateActAuthenticity(voteAuthenticity);

                return reviewLocalFriend;
            }else{
                Toast.makeText(getActivity(), R.string.error_empty_review, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){e.printStackTrace();}

        return null;
    }

    /**
     * Same as getRatingLocalFriend, but only the experience bar and the three shared bars are
     * checked and sent.
     */
    private ReviewGuest getRatingGuest(){
        try {
            String review = editTextcomment.getText().toString().trim();

            int voteExperience = ratingBarExperience.getProgress();

            int voteEnthusiasm = ratingBarEnthusiasm.getProgress();
            int voteEngagement = ratingBarEngagement.getProgress();
            int voteReliability = ratingBarReliability.getProgress();

            if (!TextUtils.isEmpty(review) && checkRatings(voteExperience, voteEnthusiasm, voteEngagement, voteReliability)) {

                ReviewGuest reviewGuest = new ReviewGuest();
                reviewGuest.setReview(review);

                reviewGuest.setRate(voteExperience);

                reviewGuest.setRateGEnthusiasm(voteEnthusiasm);
                reviewGuest.setRateGEngagement(voteEngagement);
                reviewGuest.setRateGReliability(voteReliability);

                return reviewGuest;
            } else {
                Toast.makeText(getActivity(), R.string.error_empty_review, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){e.printStackTrace();}
        return null;
    }

    /**
     * Returns false at the first vote below 1 and true for an empty list. For example, (4, 0, 5)
     * fails on the second value.
     */
    private boolean checkRatings(int... votes){
        boolean isRated=true;
        for (int vote:votes){
            if(vote<1){
                isRated=false;
                break;
            }
        }
        return isRated;
    }

    /**
     * Starting the progress bar first hides the form. If validation returns null, the bar is
     * stopped again so the form comes back after the toast.
     */
    private void startSendRating(){
        startProgressBar();
        if(isRatingLF){
            ReviewLocalFriend reviewLocalFriend=getRatingLocalFriend();
            if(reviewLocalFriend!=null){
                DaoUtil.rateLocalFriend(getMeetingPage(),getCurrentUser(), reviewLocalFriend, listener);
            }else{
                stopProgressBar();
            }
        }else{
            ReviewGuest reviewGuest=getRatingGuest();
            if(reviewGuest!=null){
                DaoUtil.rateGuest(getMeetingPage(), getCurrentUser(), reviewGuest, listener);
            }else{
                stopProgressBar();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.send:
                startSendRating();
                break;
        }
    }

    /**
     * contentView is null until onCreateView runs, so this is guarded.
     */
    @Override
    public void startProgressBar() {
        super.startProgressBar();
        if(contentView!=null)
            contentView.setVisibility(View.GONE);
    }

    @Override
    public void stopProgressBar() {
        super.stopProgressBar();
        if(contentView!=null)
            contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Shared by both rate calls. On success the activity finishes with RESULT_OK for its caller.
     * On error the form is shown again and send can be pressed once more.
     */
    private DaoUtil.OnConnectionResponseListener<Boolean> listener=new DaoUtil.OnConnectionResponseListener<Boolean>() {
        @Override
        public void onConnectionResponseSuccess(Boolean success) {
            stopProgressBar();
            Toast.makeText(getActivity(), R.string.review_succes, Toast.LENGTH_SHORT).show();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }

        @Override
        public void onConnectionResponseError(String error) {
            stopProgressBar();
            Toast.makeText(getActivity(), R.string.generic_error, Toast.LENGTH_SHORT).show();
        }
    };
}
