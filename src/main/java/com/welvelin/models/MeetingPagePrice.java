/*
 * Serializable holder for a price breakdown: fee, expPrice, final price, hours, a promo note and
 * the wallet amount used. It only stores values; nothing here computes finalPrice from the other
 * fields, so callers must keep them consistent.
 */
package com.welvelin.models;

import java.io.Serializable;

public class MeetingPagePrice implements Serializable{

	private static final long serialVersionUID = 1446356331007475457L;
	private double feePrice;
	private double expPrice;
	private double finalPrice;
	private double hours;
	private String promoNote;
	/**
	 * Stays 0.0 until set, which reads the same as no wallet use.
	 */
	private double walletUsed;
	public double getWalletUsed() {
		return walletUsed;
	}
	public void setWalletUsed(double walletUsed) {
		this.walletUsed = walletUsed;
	}
	public String getPromoNote() {
		return promoNote;
	}
	public void setPromoNote(String promoNote) {
		this.promoNote = promoNote;
	}
	public double getExpPrice() {
		return expPrice;
	}
	public void setExpPrice(double expPrice) {
		this.expPrice = expPrice;
	}
	public double getFinalPrice() {
		return finalPrice;
	}
	public void setFinalPrice(double finalPrice) {
		this.finalPrice = finalPrice;
	}
	public double getFeePrice() {
		return feePrice;
	}
	public void setFeePrice(double feePrice) {
		this.feePrice = feePrice;
	}
	public double getHours() {
		return hours;
	}
	public void setHours(double hours) {
		this.hours = hours;
	}
}
