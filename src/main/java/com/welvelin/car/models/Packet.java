/*
 * Holds one batch of readings for a user, made of acceleration, gyroscope, location and wifi
 * samples plus the connected-wifi value. It also serialises that batch into the JSON body that
 * DaoUtil.sendACRDataPacket posts. Callers fill the lists through the getters, call toJSON, and
 * then call clearData to reuse the same object for the next batch.
 */
package com.welvelin.car.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Packet implements Serializable
{

	/**
	 * A fixed serialVersionUID lets Java serialization read stored packets across builds, as long
	 * as the fields stay compatible.
	 */
	private static final long serialVersionUID = -1263846624113994804L;

	/**
	 * Every field starts as an empty string or an empty list, so toJSON meets no null unless a
	 * setter passes one in.
	 */
	private String uuid = "";
	private String wifiConnected = "";

	private ArrayList<SensorData> acceleration = new ArrayList<>();
	private ArrayList<SensorData> gyroscope = new ArrayList<>();
	private ArrayList<LocationData> location = new ArrayList<>();
	private ArrayList<WifiData> wifi = new ArrayList<>();

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public String getWifiConnected()
	{
		return wifiConnected;
	}

	public void setWifiConnected(String wifiConnected)
	{
		this.wifiConnected = wifiConnected;
	}

	/**
	 * The getters return the live lists, so anything the caller adds goes straight into the
	 * packet. The setters replace the list reference itself.
	 */
	public ArrayList<SensorData> getAcceleration()
	{
		return acceleration;
	}

	public void setAcceleration(ArrayList<SensorData> acceleration)
	{
		this.acceleration = acceleration;
	}

	public ArrayList<SensorData> getGyroscope()
	{
		return gyroscope;
	}

	public void setGyroscope(ArrayList<SensorData> gyroscope)
	{
		this.gyroscope = gyroscope;
	}

	public ArrayList<LocationData> getLocation()
	{
		return location;
	}

	public void setLocation(ArrayList<LocationData> location)
	{
		this.location = location;
	}

	public ArrayList<WifiData> getWifi()
	{
		return wifi;
	}

	public void setWifi(ArrayList<WifiData> wifi)
	{
		this.wifi = wifi;
	}

	/**
	 * Every array is built before any key is put. If any loop throws, for example on a null list
	 * set through a setter, the returned object is an empty {} rather than a partly filled one.
	 */
	public JSONObject toJSON()
	{
		JSONObject json = new JSONObject();
		try
		{
			JSONArray accelerationJsonArray = new JSONArray();
			JSONArray gyroscopeJsonArray = new JSONArray();
			JSONArray locationJsonArray = new JSONArray();
			JSONArray wifiJsonArray = new JSONArray();

			for (SensorData sensor : getAcceleration())
			{
				accelerationJsonArray.put(sensor.toJSON());
			}
			for (SensorData sensor : getGyroscope())
			{
				gyroscopeJsonArray.put(sensor.toJSON());
			}
			for (LocationData location : getLocation())
			{
				locationJsonArray.put(location.toJSON());
			}
			for (WifiData wifi : getWifi())
			{
				wifiJsonArray.put(wifi.toJSON());
			}

			json.put("uuid", getUuid());
			json.put("wifi_connected", getWifiConnected());
			json.put("wifi", wifiJsonArray);
			json.put("location", locationJsonArray);
			json.put("acceleration", accelerationJsonArray);
			json.put("gyroscope", gyroscopeJsonArray);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * The uuid is kept and the lists are emptied in place. Any list that was obtained through a
	 * getter, or handed in through a setter, is therefore cleared as well.
	 */
	public void clearData()
	{
		this.wifiConnected = "";
		this.acceleration.clear();
		this.gyroscope.clear();
		this.location.clear();
		this.wifi.clear();
	}

}
