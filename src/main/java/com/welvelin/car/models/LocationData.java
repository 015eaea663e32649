package com.welvelin.car.models;

import java.io.Serializable;

import org.json.JSONObject;

public class LocationData implements Serializable
{

	private static final long serialVersionUID = -8123645037251987240L;

	private double lat;
	private double lon;
	private long timestamp;

	public LocationData(double lat, double lon, long timestamp)
	{
		this.lat = lat;
		this.lon = lon;
		this.timestamp = timestamp;
	}

	public double getLat()
	{
		return lat;
	}

	public double getLon()
	{
		return lon;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public JSONObject toJSON()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("lat", lat);
			json.put("lon", lon);
			json.put("timestamp", timestamp);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return json;
	}
}
