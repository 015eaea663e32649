/*
 * Builds the two server URLs the connectivity code calls: one for posting activity and context
 * data, and one for fetching recommendations. Each base URL can be replaced at run time through
 * the system properties "welvelin.car.acr" and "welvelin.car.recommend".
 */
package com.welvelin.car.connectivity;

import java.net.URLEncoder;
import java.util.Locale;

public class ConnectionUtil
{

	private static final String SERVER_ACR_BASE_URL			= "https://api-server.example:8089/";
	private static final String SERVER_RECCOMEND_BASE_URL	= "https://api-server.example:4545/";

	private static final String API_RECCOMEND				= "recommend/?";
	private static final String API_AC						= "ac/?";

	private static final String PARAM_UUID					= "uuid=";
	private static final String PARAM_LAT					= "lat=";
	private static final String PARAM_LON					= "lon=";
	private static final String PARAM_POI_NUM				= "poi_num=";
	private static final String PARAM_TIMESTAMP				= "ts=";
	private static final String PARAM_AC					= "ac=";

	private static final String PARAM_VALUE_AC_LOCATION		= "0";
	private static final String PARAM_VALUE_AC_ACTIVITY	= "1";
	private static final String PARAM_VALUE_AC_CONTEXT		= "2";
	private static final String PARAM_VALUE_AC_ACTIVITY_CONTEXT	= "3";

	public static String getActivityContextRecognitionPostUrl()
	{
		return String.format("%s%s"
				, System.getProperty("welvelin.car.acr", SERVER_ACR_BASE_URL), API_AC);
	}

	/**
	 * Locale.US keeps a dot as the decimal separator, and %f prints six decimals, so lat 45.5
	 * becomes "lat=45.500000". The ac value is always "3" and poi_num is always 5. The ts value
	 * comes from the current time in milliseconds, so no two URLs are the same.
	 */
	public static String getReccomendUrl(String user_id, double lat, double lon)
	{
		return String.format(Locale.US, "%s%s%s%s&%s%f&%s%f&%s%d&%s%s&%s%d", System.getProperty("welvelin.car.recommend", SERVER_RECCOMEND_BASE_URL)
				, API_RECCOMEND, PARAM_UUID, escapeStringParameter(user_id), PARAM_LAT, lat, PARAM_LON, lon
				, PARAM_TIMESTAMP, System.currentTimeMillis(), PARAM_AC, PARAM_VALUE_AC_ACTIVITY_CONTEXT,
				PARAM_POI_NUM, 5);
	}

	/**
	 * Any exception from encoding yields an empty value, so the URL is still built, with an empty
	 * uuid.
	 */
	private static String escapeStringParameter(String value)
	{
		try
		{
			return URLEncoder.encode(value, "utf-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
}
