/*
 * Serializable review record: who wrote it to whom, the author's name, city, image URL and
 * username, an overall rate and several per-aspect rates, a comment, the meeting id, a creation
 * date and a type string. It only stores values with no validation or computation; unset doubles
 * read as 0.0 and unset strings as null.
 */
package com.welvelin.models;

import java.io.Serializable;

public class MeetingReview implements Serializable {

	private static final long serialVersionUID = -8180053842031769415L;
	private String toUserId;
	private String fromUserId;
	private String fromName;
	private String fromCity;
	private String fromImageUrl;
	private String fromUsername;
	/**
	 * Exposed through getRating and setRating; no accessor carries the field's own name.
	 */
	private double rate;
	/**
	 * The rates from here to rateGReliability are independent doubles grouped by their Act, LF and
	 * G prefixes; no range is checked, so any value the caller sets is kept.
	 */
	private double rateActivity;
	private double rateActAuthenticity;
	private double rateActLFCompetence;
	private double rateLFEnthusiasm;
	private double rateLFEngagement;
	private double rateLFReliability;
	private double rateGEnthusiasm;
	private double rateGEngagement;
	private double rateGReliability;
	private String comment;
	/**
	 * Accessed as getMeetingid and setMeetingid, with a lowercase "id".
	 */
	private String meetingid;
	/**
	 * Kept as the raw string; it is never parsed or checked as a date here.
	 */
	private String creationDate;
	/**
	 * A free-form string, not an enum, so any value is accepted and no known set is checked.
	 */
	private String type;
	
	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}
	
	public String getFromCity() {
		return fromCity;
	}

	public void setFromCity(String fromCity) {
		this.fromCity = fromCity;
	}

	public String getFromImageUrl() {
		return fromImageUrl;
	}

	public void setFromImageUrl(String fromImageUrl) {
		this.fromImageUrl = fromImageUrl;
	}
	
	public String getFromUsername() {
		return fromUsername;
	}

	public void setFromUsername(String fromUsername) {
		this.fromUsername = fromUsername;
	}
	
	/**
	 * Reads the rate field; the name differs from the field but the value is the same overall
	 * rate.
	 */
	public double getRating() {
		return rate;
	}

	public void setRating(double rating) {
		this.rate = rating;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getMeetingid() {
		return meetingid;
	}

	public void setMeetingid(String meetingid) {
		this.meetingid = meetingid;
	}

	public double getRateActivity() {
		return rateActivity;
	}

	public void setRateActivity(double rateActivity) {
		this.rateActivity = rateActivity;
	}

	public double getRateActAuthenticity() {
		return rateActAuthenticity;
	}

	public void setRateActAuthenticity(double rateActAuthenticity) {
		this.rateActAuthenticity = rateActAuthenticity;
	}

	public double getRateActLFCompetence() {
		return rateActLFCompetence;
	}

	public void setRateActLFCompetence(double rateActLFCompetence) {
		this.rateActLFCompetence = rateActLFCompetence;
	}

	public double getRateLFEnthusiasm() {
		return rateLFEnthusiasm;
	}

	public void setRateLFEnthusiasm(double rateLFEnthusiasm) {
		this.rateLFEnthusiasm = rateLFEnthusiasm;
	}

	public double getRateLFEngagement() {
		return rateLFEngagement;
	}

	public void setRateLFEngagement(double rateLFEngagement) {
		this.rateLFEngagement = rateLFEngagement;
	}

	public double getRateLFReliability() {
		return rateLFReliability;
	}

	public void setRateLFReliability(double rateLFReliability) {
		this.rateLFReliability = rateLFReliability;
	}

	public double getRateGEnthusiasm() {
		return rateGEnthusiasm;
	}

	public void setRateGEnthusiasm(double rateGEnthusiasm) {
		this.rateGEnthusiasm = rateGEnthusiasm;
	}

	public double getRateGEngagement() {
		return rateGEngagement;
	}

	public void setRateGEngagement(double rateGEngagement) {
		this.rateGEngagement = rateGEngagement;
	}

	public double getRateGReliability() {
		return rateGReliability;
	}

	public void setRateGReliability(double rateGReliability) {
		this.rateGReliability = rateGReliability;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
