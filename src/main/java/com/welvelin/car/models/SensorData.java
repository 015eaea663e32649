package com.welvelin.car.models;

import java.io.Serializable;

import org.json.JSONObject;

public class SensorData implements Serializable
{

	private static final long serialVersionUID = 5378925081396419125L;

	private float x;
	private float y;
	private float z;
	private long timestamp;

	public SensorData(float x, float y, float z, long timestamp)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.timestamp = timestamp;
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public float getZ()
	{
		return z;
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
			json.put("x", x);
			json.put("y", y);
			json.put("z", z);
			json.put("timestamp", timestamp);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return json;
	}
}
