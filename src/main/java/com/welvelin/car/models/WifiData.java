package com.welvelin.car.models;

import java.io.Serializable;

import org.json.JSONObject;

public class WifiData implements Serializable
{

	private static final long serialVersionUID = 2904761385624130518L;

	private String ssid;
	private long timestamp;

	public WifiData(String ssid, long timestamp)
	{
		this.ssid = ssid;
		this.timestamp = timestamp;
	}

	public String getSsid()
	{
		return ssid;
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
			json.put("ssid", ssid);
			json.put("timestamp", timestamp);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return json;
	}
}
