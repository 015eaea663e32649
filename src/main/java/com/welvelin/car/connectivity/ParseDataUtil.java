/*
 * Turns server JSON into ReccomendResponse and POI objects. Every method wraps any failure in
 * IllegalArgumentException, so a caller gets either a complete result or an exception, never a
 * partial one. The activities list is parsed by the ParseDataUtil in com.welvelin.connectivity,
 * not by this class.
 */
package com.welvelin.car.connectivity;

import com.welvelin.car.models.POI;
import com.welvelin.car.models.ReccomendResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility for parsing data
 *
 */
public final class ParseDataUtil
{

	public static final String TAG = "ParseDataUtil";

	/**
	 * Both a string "activity" and an array "activities" must be present. If either is missing,
	 * the method throws.
	 */
	public static ReccomendResponse getReccomendResponseFromJson(JSONObject json)
	{
		ReccomendResponse response = new ReccomendResponse();

		try
		{
			response.setActivity(json.getString("activity"));
			response.setActivities(com.welvelin.connectivity.ParseDataUtil.getPersonsActivitiesFromJsonArray(json.getJSONArray("activities")));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The caller (DaoUtil) reports a response it cannot read as an error.
			throw new IllegalArgumentException(e);
		}
		return response;
	}

	/**
	 * A null array fails on the first length() call and is rethrown like any other failure.
	 */
	public static ArrayList<POI> getPOIsFromJsonArray(JSONArray poisJsonArray)
	{
		ArrayList<POI> pois = new ArrayList<>();

		try
		{
			for (int i = 0; i < poisJsonArray.length(); i++)
			{
				pois.add(getPOIFromJsonObject(poisJsonArray.getJSONObject(i)));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The caller learns of the failure instead of getting a shorter list.
			throw new IllegalArgumentException(e);
		}

		return pois;
	}

	private static POI getPOIFromJsonObject(JSONObject poiJson)
	{
		POI poi = new POI();
		try
		{
			// Each POI is read through the first key that keys() returns, whatever that key is
			// called. An object with no keys fails at next(). Only an object with a single key
			// gives a predictable choice.
			JSONObject dataJson = poiJson.getJSONObject(poiJson.keys().next())
					.getJSONObject("fw_core");

			poi.setCategory(dataJson.getString("category"));
			poi.setLabel(dataJson.getJSONObject("label").getString(""));
			poi.setName(dataJson.getJSONObject("name").getString(""));
			// The location and wgs84 objects are looked up twice, once for latitude and once for
			// longitude.
			poi.setLat(dataJson.getJSONObject("location").getJSONObject("wgs84")
					.getDouble("latitude"));
			poi.setLon(dataJson.getJSONObject("location").getJSONObject("wgs84")
					.getDouble("longitude"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A POI it cannot read fails the list, instead of joining it half-filled.
			throw new IllegalArgumentException(e);
		}
		return poi;
	}

}
