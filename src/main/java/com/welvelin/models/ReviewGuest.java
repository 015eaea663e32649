/*
 * Carries one review of a guest as five independent values with getters and setters. Nothing ties
 * the overall rate to the three per-aspect rates, and no value is checked or limited here.
 */
package com.welvelin.models;

/**
 * A local friend's review of a guest: an overall rate, a text and three per-aspect rates. Like
 * ReviewLocalFriend it is not Serializable.
 */
public class ReviewGuest {

	/**
	 * Defaults to 0 until set, as do the three per-aspect rates, so an unset rate reads the same
	 * as a zero one.
	 */
	private double rate;
	private String review;
	private double rateGEnthusiasm;
	private double rateGEngagement;
	private double rateGReliability;

	public String getReview() {
		return review;
	}

	public void setReview(String review) {
		this.review = review;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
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

}
