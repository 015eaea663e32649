/*
 * Serializable meeting record linking a guest and an insider Person with a status, paired ratings
 * and prices, scheduling strings, hours, head count and selected activities. Besides plain
 * accessors, the status is turned into a string resource and a colour resource for display, and
 * the activity list is created on demand so callers never receive null.
 */
package com.welvelin.models;

import com.welvelin.R;

import java.io.Serializable;
import java.util.ArrayList;

public class MeetingPage implements Serializable {

	private static final long serialVersionUID = -6855503439109078407L;

	/**
	 * Each constant except UNDEFINED has its own string and colour resource in the two getters
	 * below; UNDEFINED reaches their default branch.
	 */
	public enum Status {
		UNDEFINED, OPEN, PENDING, PAYED, CONFIRMED, REFUSED, TOREVIEW, FINISHED;
	}

	private String id;
	private Person guest;
	private Person insider;
	/**
	 * Must be set before getStatusStringResId or getStatusColorResId is called, because switching
	 * on a null enum throws NullPointerException.
	 */
	private Status status;
	private double ratingLF;
	private double ratingG;
	private String when;
	private String date;
	private String location;
	private double hours;
	private double priceG;
	private double priceLF;
	private int persons;
	private ArrayList<PersonActivity> selectedActivities;
	
	public double getHours() {
		return hours;
	}

	public void setHours(double hours) {
		this.hours = hours;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Person getGuest() {
		return guest;
	}

	public void setGuest(Person guest) {
		this.guest = guest;
	}

	public Person getInsider() {
		return insider;
	}

	public void setInsider(Person insider) {
		this.insider = insider;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public double getPriceG() {
		return priceG;
	}

	public void setPriceG(double priceG) {
		this.priceG = priceG;
	}

	public double getPriceLF() {
		return priceLF;
	}

	public void setPriceLF(double priceLF) {
		this.priceLF = priceLF;
	}

	public int getPersons() {
		return persons;
	}

	public void setPersons(int persons) {
		this.persons = persons;
	}

	public String getWhen() {
		return when;
	}

	public void setWhen(String when) {
		this.when = when;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
	public String getLocation(){
		return location;
	}
	public void setLocation(String location){
		this.location = location;
	}

	public double getRatingLF() {
		return ratingLF;
	}

	public void setRatingLF(double rating) {
		this.ratingLF = rating;
	}

	public double getRatingG() {
		return ratingG;
	}

	public void setRatingG(double ratingG) {
		this.ratingG = ratingG;
	}
	
	/**
	 * The initial value is only a placeholder: every branch, including default, assigns resId
	 * again.
	 */
	public int getStatusStringResId() {
		int resId = R.string.mp_status_undefined;
		switch (status) {
		case OPEN:
			resId = R.string.mp_status_open;
			break;
		case PENDING:
			resId = R.string.mp_status_pending;
			break;
		case PAYED:
			resId = R.string.mp_status_payed;
			break;
		case CONFIRMED:
			resId = R.string.mp_status_confirmed;
			break;
		case REFUSED:
			resId = R.string.mp_status_refused;
			break;
		case TOREVIEW:
			resId = R.string.mp_status_toreview;
			break;
		case FINISHED:
			resId = R.string.mp_status_finished;
			break;

		default:
			resId = R.string.mp_status_undefined;
			break;
		}
		return resId;
	}

	/**
	 * Mirrors getStatusStringResId case for case; a new Status constant needs a case in both
	 * methods or it shows the undefined text and colour.
	 */
	public int getStatusColorResId() {
		int resId = R.color.text_mp_status_undefined;
		switch (status) {
		case OPEN:
			resId = R.color.text_mp_status_open;
			break;
		case PENDING:
			resId = R.color.text_mp_status_pending;
			break;
		case PAYED:
			resId = R.color.text_mp_status_payed;
			break;
		case CONFIRMED:
			resId = R.color.text_mp_status_confirmed;
			break;
		case REFUSED:
			resId = R.color.text_mp_status_refused;
			break;
		case TOREVIEW:
			resId = R.color.text_mp_status_toreview;
			break;
		case FINISHED:
			resId = R.color.text_mp_status_finished;
			break;

		default:
			resId = R.color.text_mp_status_undefined;
			break;
		}
		return resId;
	}

	/**
	 * Lazily replaces a null list with an empty one and returns the stored list itself, so items
	 * added by a caller become part of this page.
	 */
	public ArrayList<PersonActivity> getSelectedActivities() {
		if(selectedActivities==null)
			selectedActivities = new ArrayList<PersonActivity>();
		return selectedActivities;
	}

	/**
	 * The given reference is stored; passing null makes the next getSelectedActivities call
	 * install a fresh empty list.
	 */
	public void setSelectedActivities(
			ArrayList<PersonActivity> selectedActivities) {
		this.selectedActivities = selectedActivities;
	}

}
