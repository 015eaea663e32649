/*
 * Pairs a type tag with an untyped payload. Nothing ties the two together, so setType and
 * setObject must be set to match before a reader casts getObject.
 */
package com.welvelin.models;

/**
 * One row of the home feed: the type says which model getObject() holds (City, Person,
 * PersonActivity, HomeFeedLink or Event).
 */
public class HomeFeedItem {

	public enum Type {
		CITY, LF, ACTIVITY, LINK, EVENT, UNFEFINED
	}

	private Type type;
	private Object object;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

}
