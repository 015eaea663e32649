/*
 * Plain holder for one review: free text plus an overall rate and six further rates. Setters take
 * any double, with no range check, and every rate reads 0.0 until set. Unlike the other models
 * shown, it does not implement Serializable.
 */
package com.welvelin.models;

public class ReviewLocalFriend {

	/**
	 * Kept as a double, so fractional values are accepted as given.
	 */
	private double rate;
	/**
	 * Null until setReview is called.
	 */
	private String review;
	private double rateActivity;
	/**
	 * The five fields from here on are separate scores; nothing in this class derives rate from
	 * them.
	 */
	private double rateActAuthenticity;
	private double rateLFCompetence;
	private double rateLFEnthusiasm;
	private double rateLFEngagement;
	private double rateLFReliability;
	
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
	public double getRateLFCompetence() {
		return rateLFCompetence;
	}
	public void setRateLFCompetence(double rateLFCompetence) {
		this.rateLFCompetence = rateLFCompetence;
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
	
}
