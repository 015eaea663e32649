/*
 * Sends the recommendation requests and the sensor-packet upload through Volley and reports each
 * outcome to a listener the caller supplies. Each call checks its input, gets its URL from
 * ConnectionUtil, builds a JsonObjectRequest and adds it to the WelveLinApplication request queue.
 * Responses go through ParseDataUtil, and any failure there is turned into
 * onConnectionResponseError. The POI and packet calls tag their requests and cancel pending
 * requests with the same tag before adding a new one. The activities call does not tag its
 * request.
 */
package com.welvelin.car.connectivity;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welvelin.WelveLinApplication;
import com.welvelin.car.models.Packet;
import com.welvelin.car.models.ReccomendResponse;

import org.json.JSONObject;

public class DaoUtil
{
	public static final String TAG	= "DaoUtil";

	/**
	 * An empty id, or a latitude or longitude of exactly 0, reports an error at once without any
	 * network call. A real coordinate on the equator or the prime meridian is therefore rejected
	 * too.
	 */
	public static void getReccomendedActivities(String user_id, double lat, double lon
			, final OnConnectionResponseListener<ReccomendResponse> listener)
	{
		if (TextUtils.isEmpty(user_id) || lat == 0 || lon == 0)
		{
			listener.onConnectionResponseError();
			return;
		}

		String url = ConnectionUtil.getReccomendUrl(user_id, lat, lon);
		Log.d("getReccomendedPOIs", "url " + url);
		// With a null body, Volley's JsonObjectRequest sends a GET.
		JsonObjectRequest req = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>()
		{

			@Override
			public void onResponse(JSONObject response)
			{
				try
				{
					Log.d(TAG, "onResponse: " + response.toString());
					// Parse failures throw IllegalArgumentException and end in the catch below.
					// Unlike getReccomendedPOIs, an empty activities list still counts as success
					// here.
					ReccomendResponse res = ParseDataUtil.getReccomendResponseFromJson(response);
					listener.onConnectionResponseSuccess(res);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					listener.onConnectionResponseError();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				VolleyLog.e("Error: %s", error.getMessage());
				listener.onConnectionResponseError();
			}
		});
		// This gives a 30 second timeout and zero retries, so only one attempt is made.
		req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The request has no tag, so a later call does not cancel it.
		WelveLinApplication.getInstance().addToRequestQueue(req);
	}

	/**
	 * Sends the same request as getReccomendedActivities but is stricter about what counts as
	 * success.
	 */
	public static void getReccomendedPOIs(String user_id, double lat, double lon
			, final OnConnectionResponseListener<ReccomendResponse> listener)
	{
		if (TextUtils.isEmpty(user_id) || lat == 0 || lon == 0)
		{
			listener.onConnectionResponseError();
			return;
		}

		String url = ConnectionUtil.getReccomendUrl(user_id, lat, lon);
		Log.d("getReccomendedPOIs", "url " + url);
		JsonObjectRequest req = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>()
		{

			@Override
			public void onResponse(JSONObject response)
			{
				try
				{
					Log.d(TAG, "onResponse: " + response.toString());
					// toString(4) can throw JSONException, which the catch below turns into an
					// error callback.
					VolleyLog.v("Response:%n %s", response.toString(4));
					ReccomendResponse res = ParseDataUtil.getReccomendResponseFromJson(response);
					// A null result, a missing activities list or an empty one is reported as an
					// error, so success always carries at least one activity.
					if (res == null || res.getActivities() == null || res.getActivities().size() == 0)
					{
						listener.onConnectionResponseError();
					}
					else
					{
						listener.onConnectionResponseSuccess(res);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					listener.onConnectionResponseError();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				VolleyLog.e("Error: %s", error.getMessage());
				listener.onConnectionResponseError();
			}
		});

		// This gives a 20 second timeout and no retries.
		req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The cancel uses the same tag as the add below, so each call first targets any earlier
		// pending request of this kind.
		WelveLinApplication.getInstance().cancelPendingRequests("getReccomendedPOIs");
		WelveLinApplication.getInstance().addToRequestQueue(req, "getReccomendedPOIs");
	}

	/**
	 * A null packet reports an error without any request. toJSON is built twice, once for the log
	 * and once for the POST body.
	 */
	public static void sendACRDataPacket(Packet packet
			, final OnConnectionResponseListener<Boolean> listener)
	{
		if (packet == null)
		{
			listener.onConnectionResponseError();
			return;
		}

		String url = ConnectionUtil.getActivityContextRecognitionPostUrl();
		Log.d("sendACRDataPacket", "url " + url);
		Log.d("sendACRDataPacket", "body " + packet.toJSON());
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST
				, url, packet.toJSON(), new Response.Listener<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject response)
					{
						try
						{
							Log.d(TAG, "onResponse: " + response.toString());
							// Any response body, whatever it contains, is reported as success with
							// true.
							listener.onConnectionResponseSuccess(true);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							listener.onConnectionResponseError();
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						VolleyLog.e("Error: %s", error.getMessage());
						listener.onConnectionResponseError();
					}
				});

		// This gives a 30 second timeout and no retries.
		req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		WelveLinApplication.getInstance().cancelPendingRequests("sendACRDataPacket");
		WelveLinApplication.getInstance().addToRequestQueue(req, "sendACRDataPacket");
	}

	/**
	 * The input-check failures call onConnectionResponseError on the caller's own thread, before
	 * the method returns. All other callbacks come from Volley's response delivery.
	 */
	public static abstract class OnConnectionResponseListener<T>
	{
		public abstract void onConnectionResponseSuccess(T response);

		public abstract void onConnectionResponseError();
	}
}
