/*
 * Holds one chat message's text, image link, sender id and senderNameSurname exactly as set.
 * Unlike the other models here it is not Serializable, so it cannot be put into a Bundle as a
 * Serializable.
 */
package com.welvelin.models;

/**
 * One chat message of a meeting page.
 */
public class Message {

	private String id;
	private String message;
	private String imageUrl;
	private String userId;
	private String senderNameSurname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSenderNameSurname() {
		return senderNameSurname;
	}

	public void setSenderNameSurname(String senderNameSurname) {
		this.senderNameSurname = senderNameSurname;
	}

}
