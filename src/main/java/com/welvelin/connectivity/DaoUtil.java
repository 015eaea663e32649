/*
 * Wraps each backend call the app makes in a static method that builds a URL or POST body through
 * ConnectionUtil, queues a Volley request on the shared queue reached through WelveLinApplication,
 * and turns the JSON reply into model objects through ParseDataUtil. Results go back through an
 * OnConnectionResponseListener; when an input check fails, its error method is called at once on
 * the calling thread and nothing is queued. The search methods that take a tag first cancel
 * pending requests with that tag, so only the newest search of that kind stays pending. Several
 * POST calls count a parse failure whose message holds "Value true of" as success, and three
 * methods pull a plain-string server reply out of the parse error text to use as the error
 * message.
 */
package com.welvelin.connectivity;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.android.gms.maps.model.LatLng;
import com.welvelin.WelveLinApplication;
import com.welvelin.fragments.BookAbsFragment;
import com.welvelin.models.City;
import com.welvelin.models.GooglePlace;
import com.welvelin.models.HomeFeedItem;
import com.welvelin.models.MeetingPage;
import com.welvelin.models.MeetingPagePrice;
import com.welvelin.models.MeetingReview;
import com.welvelin.models.Message;
import com.welvelin.models.Person;
import com.welvelin.models.PersonActivity;
import com.welvelin.models.PersonLifestylesDetail;
import com.welvelin.models.ReviewGuest;
import com.welvelin.models.ReviewLocalFriend;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, and the only field is the log tag, so the class keeps no per-call state.
 * All requests go through the one queue held by WelveLinApplication.getInstance(), and the tags
 * passed to addToRequestQueue are what cancelPendingRequests matches on. Any method can be called
 * from anywhere that can reach that instance, but results arrive later through the queue's
 * delivery, never as return values. The one exception is searchCitiesSync, which blocks.
 */
public class DaoUtil {

    /**
     * Callback pair handed to every method here. It is an abstract class rather than an interface,
     * so callers write anonymous subclasses that override both methods. The error message is null
     * on most paths. Only gmrLogin, gmrRegistration and getPrice can pass text, and that text is
     * cut from the server reply. The two getMeetingPagesCat methods pass on whatever their first
     * request reports.
     */
    public abstract static class OnConnectionResponseListener<T> {
        /**
         * Receives the parsed result, which may be an empty array or list when a search treats a
         * malformed reply as "no results". In the response handlers this call sits inside the try
         * block. If an implementation throws here, the catch then calls onConnectionResponseError
         * for the same request, so one request can reach both methods.
         */
        public abstract void onConnectionResponseSuccess(T response);
        /**
         * Called on network or HTTP failure, on parse failure, when an input check fails before
         * any request is built, and when the success callback throws inside a handler.
         * Implementations must accept a null message.
         */
        public abstract void onConnectionResponseError(String errorMessage);
    }

    // Get LF / Activity / City
    public static final String TAG = "DaoUtil";

    /**
     * Searches local friends by city name. The GET reply must be a JSON array; ParseDataUtil turns
     * it into a Person array. Before queueing, the method cancels every pending request tagged
     * "searchLocalFriends", so typing quickly only keeps the latest search alive. The listener of
     * a cancelled earlier request is never called, so callers must not wait on it.
     */
    public static void searchLocalFriends(String searchCity, final OnConnectionResponseListener<Person[]> listener) {
        String url = ConnectionUtil.getSearchLocalFriendUrl(searchCity);
        Log.d(TAG, "url: "+url);

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Log.d(TAG, "onResponse: " + response.toString());
                            // Any exception from the parser, or from the listener's success
                            // method, falls into the catch below and is reported as an error with
                            // a null message. A partly built array is never delivered.
                            Person[] persons = ParseDataUtil.getPersonsFromJsonArray(response);
                            listener.onConnectionResponseSuccess(persons);

                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onConnectionResponseError(null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                // When the body is not a JSON array, Volley's parse step fails and the message
                // text names org.json.JSONException. This search reports that case as zero results
                // rather than an error. A failure with no message, such as many HTTP or connection
                // errors, fails the null check and goes to the error callback. Example: a body of
                // {} gives an empty Person array. A timeout gives onConnectionResponseError(null).
                if (error.getMessage()!=null && error.getMessage().contains("org.json.JSONException")) {
                    listener.onConnectionResponseSuccess(new Person[]{});
                } else {
                    listener.onConnectionResponseError(null);
                }
            }
        });
        // Cancel the requests of this kind
        WelveLinApplication.getInstance().cancelPendingRequests("searchLocalFriends");

        // Add the request to the RequestQueue.
        WelveLinApplication.getInstance().addToRequestQueue(req, "searchLocalFriends");
    }

    /**
     * Same search as the city overload, but the URL is built from a latitude and longitude. It
     * uses its own tag, "searchLocalFriendsGeo". A geo search and a city search can therefore be
     * pending together, while a new geo search drops an older pending geo search.
     */
    public static void searchLocalFriends(final double lat, final double lng, final OnConnectionResponseListener<Person[]> listener) {
        String url = ConnectionUtil.getSearchLocalFriendUrl(lat, lng);
        Log.d(TAG, "url: "+url);

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Log.d(TAG, "onResponse: " + response.toString());
                            Person[] persons = ParseDataUtil.getPersonsFromJsonArray(response);
                            listener.onConnectionResponseSuccess(persons);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onConnectionResponseError(null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                // The JSONException check is the same as in the city search: a body that does not
                // parse as an array becomes an empty Person array, and any other failure becomes
                // an error with a null message.
                if (error.getMessage()!=null && error.getMessage().contains("org.json.JSONException")) {
                    listener.onConnectionResponseSuccess(new Person[]{});
                } else {
                    listener.onConnectionResponseError(null);
                }
            }
        });
        // Cancel the requests of this kind
        WelveLinApplication.getInstance().cancelPendingRequests("searchLocalFriendsGeo");

        // Add the request to the RequestQueue.
        WelveLinApplication.getInstance().addToRequestQueue(req, "searchLocalFriendsGeo");
    }

    /**
     * Searches activities by city name and parses the array into a list of PersonActivity. Pending
     * requests tagged "searchActivities" are cancelled first, so only the newest city activity
     * search delivers. As with the friend searches, a parse failure is reported as an empty list
     * rather than an error.
     */
    public static void searchActivities(String searchCity, final OnConnectionResponseListener<ArrayList<PersonActivity>> listener) {
        String url = ConnectionUtil.getSearchActivitiesUrl(searchCity);
        Log.d(TAG, "url: "+url);

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Log.d(TAG, "onResponse: "+response.toString());
                            // The parser returns an ArrayList, not an array as for persons. The
                            // empty fallback below builds a new ArrayList so the listener type
                            // matches.
                            ArrayList<PersonActivity> activities = ParseDataUtil.getPersonsActivitiesFromJsonArray(response);
                            listener.onConnectionResponseSuccess(activities);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onConnectionResponseError(null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                if (error.getMessage()!=null && error.getMessage().contains("org.json.JSONException")) {
                    listener.onConnectionResponseSuccess(new ArrayList<PersonActivity>());
                } else {
                    listener.onConnectionResponseError(null);
                }
            }
        });
        // Cancel the requests of this kind
        WelveLinApplication.getInstance().cancelPendingRequests("searchActivities");

        // Add the request to the RequestQueue.
        WelveLinApplication.getInstance().addToRequestQueue(req, "searchActivities");
    }

    /**
     * Activity search by coordinates under the tag "searchActivitiesGeo". nearestActivitiesByGeo
     * uses the same tag. Starting either one cancels a pending request from the other, and only
     * the later listener hears back.
     */
    public static void searchActivities(final double lat, final double lng, final OnConnectionResponseListener<ArrayList<PersonActivity>> listener) {
        String url = ConnectionUtil.getSearchActivitiesUrl(lat, lng);
        Log.d(TAG, "url: "+url);

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Log.d(TAG, "onResponse: "+response.toString());
                            ArrayList<PersonActivity> activities = ParseDataUtil.getPersonsActivitiesFromJsonArray(response);
                            listener.onConnectionResponseSuccess(activities);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onConnectionResponseError(null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                // A JSONException message here counts as an empty result. Callers therefore see an
                // empty list both when the server found nothing and when it sent a body that is
                // not an array.
                if (error.getMessage()!=null && error.getMessage().contains("org.json.JSONException")) {
                    listener.onConnectionResponseSuccess(new ArrayList<PersonActivity>());
                } else {
                    listener.onConnectionResponseError(null);
                }
            }
        });
        // Cancel the requests of this kind
        WelveLinApplication.getInstance().cancelPendingRequests("searchActivitiesGeo");

        // Add the request to the RequestQueue.
        WelveLinApplication.getInstance().addToRequestQueue(req, "searchActivitiesGeo");
    }

    /**
     * Fetches the activities nearest to a point from its own URL, then parses and handles failures
     * as searchActivities does. It cancels and tags under "searchActivitiesGeo", the same tag as
     * the coordinate search. Calling one drops any pending request from the other, so only one of
     * the two lists can arrive if both are started back to back.
     */
    public static void nearestActivitiesByGeo(final double lat, final double lng, final OnConnectionResponseListener<ArrayList<PersonActivity>> listener) {
        String url = ConnectionUtil.getNearestActivitiesUrl(lat, lng);
        Log.d(TAG, "url: "+url);

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Log.d(TAG, "onResponse: "+response.toString());
                            // The reply is parsed with the same PersonActivity parser as the
                            // searches, so the server must send the same array shape.
                            ArrayList<PersonActivity> activities = ParseDataUtil.getPersonsActivitiesFromJsonArray(response);
                            listener.onConnectionResponseSuccess(activities);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onConnectionResponseError(null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                if (error.getMessage()!=null && error.getMessage().contains("org.json.JSONException")) {
                    listener.onConnectionResponseSuccess(new ArrayList<PersonActivity>());
                } else {
                    listener.onConnectionResponseError(null);
                }
            }
        });
        // Cancel the requests of this kind
        WelveLinApplication.getInstance().cancelPendingRequests("searchActivitiesGeo");

        // Add the request to the RequestQueue.
        WelveLinApplication.getInstance().addToRequestQueue(req, "searchActivitiesGeo");
    }

    /**
     * Searches cities by a free-text term for autocomplete and parses the array into City objects.
     * Pending "searchCities" requests, including one started by searchCitiesSync, are cancelled
     * first.
     */
    public static void searchCities(String searchTerm, final OnConnectionResponseListener<City[]> listener) {
        String url = ConnectionUtil.getSearchCitiesUrl(searchTerm);
        Log.d(TAG, "url: "+url);

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Log.d(TAG, "onResponse: "+response.toString());
                            City[] cities = ParseDataUtil.getCitiesFromJsonArray(response);
                            listener.onConnectionResponseSuccess(cities);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onConnectionResponseError(null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                // Unlike the friend and activity searches, there is no JSONException fallback
                // here. Any failure, including a body that is not an array, reaches the listener
                // as an error with a null message.
                listener.onConnectionResponseError(null);
            }
        });
        // Cancel the requests of this kind
        WelveLinApplication.getInstance().cancelPendingRequests("searchCities");

        // Add the request to the RequestQueue.
        WelveLinApplication.getInstance().addToRequestQueue(req, "searchCities");
    }

    /**
     * Blocking version of searchCities that returns the result directly, so it must run on a
     * thread that may wait up to 30 seconds. It shares the "searchCities" tag. Starting it cancels
     * a pending async city search, and a later call of either method cancels this request. In that
     * case no response reaches the future, and the method falls back to the empty array once the
     * wait ends.
     */
    public static City[] searchCitiesSync(String searchTerm) {
        String url = ConnectionUtil.getSearchCitiesUrl(searchTerm);
        Log.d(TAG, "url: "+url);

        // The future serves as both the success listener and the error listener. get() below then
        // either returns the JSONArray or throws an ExecutionException that wraps the VolleyError.
        RequestFuture<JSONArray> future = RequestFuture.newFuture();
        JsonArrayRequest req = new JsonArrayRequest(url, future, future);


        // Cancel the requests of this kind
        WelveLinApplication.getInstance().cancelPendingRequests("searchCities");

        // Add the request to the RequestQueue.
        WelveLinApplication.getInstance().addToRequestQueue(req, "searchCities");

        try {
            // The request is already queued when this wait starts. If 30 seconds pass first, a
            // TimeoutException is thrown and caught below, and the request itself is not cancelled
            // here.
            JSONArray response = future.get( 30, TimeUnit.SECONDS ); // Blocks for at most 30 seconds.

            // Parsing happens on the calling thread, not in a Volley callback. A parser exception
            // is caught by the last catch below.
            return ParseDataUtil.getCitiesFromJsonArray(response);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every failure path ends here: timeout, interruption, network error, parse error. An
        // empty array can therefore mean either "no city matched" or "the call failed", and
        // callers can't tell which.
        return new City[]{};
    }

    // Get User Activities
    public static void getUserActivities(Person currUser, final OnConnectionResponseListener<ArrayList<PersonActivity>> listener) {
        // Fetches the activities linked to the given user and parses the array as the searches do.
        // No tag is used and nothing is cancelled, so overlapping calls all complete and each
        // listener is called. A body that is not an array is reported as an error, not as an empty
        // list.
        String url = ConnectionUtil.getUserActivitiesUrl(currUser);
        Log.d(TAG, "url: "+url);

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Log.d(TAG, "onResponse: "+response.toString());
                            // The error path below has no JSONException fallback. Only a body that
                            // parses as an array reaches this parser.
                            ArrayList<PersonActivity> personActivities = ParseDataUtil.getPersonsActivitiesFromJsonArray(response);
                            listener.onConnectionResponseSuccess(personActivities);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onConnectionResponseError(null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: %s", error.getMessage());
                listener.onConnectionResponseError(null);
            }
        });

        // Add the request to the RequestQueue.
        WelveLinApplication.getInstance().addToRequestQueue(req);
    }

    // Google Places API
    public static void getGooglePlacesAutocomplete(String placeSearch, final OnConnectionResponseListener<ArrayList<GooglePlace>> listener) {
        // Asks the autocomplete URL that ConnectionUtil builds for place suggestions. With a null
        // body, Volley's JsonObjectRequest sends a GET. The reply is one JSON object, and
        // ParseDataUtil extracts the list of GooglePlace from it. Pending "placesAutocomplete"
        // requests are cancelled first, so only the latest keystroke's suggestions arrive.
        String url = ConnectionUtil.getGooglePlacesAutocompleteUrl(placeSearch);
        Log.d(TAG, "url: "+url);

        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d(TAG, "onResponse: "+response.toString());
                            // If the object lacks what the parser expects and the parser throws,
                            // the catch reports an error. Any list the parser does return is
                            // passed on as is, even when empty.
                            ArrayList<GooglePlace> places = ParseDataUtil.getGooglePlacesFromJsonObject(response);
                            listener.onConnectionResponseSuccess(places);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onConnectionResponseError(null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                listener.onConnectionResponseError(null);
            }
        });
        // Cancel the requests of this kind
        WelveLinApplication.getInstance().cancelPendingRequests("placesAutocomplete");

        // Add the request to the RequestQueue.
        WelveLinApplication.getInstance().addToRequestQueue(req, "placesAutocomplete");
    }

    // Meeting Pages routines
    public static void getMeetingPagesGuest(Person person, MeetingPage.Status status, final OnConnectionResponseListener<ArrayList<MeetingPage>> listener) {
        // Loads the guest's meeting pages in one status. The switch picks one of five guest URLs
        // for the status; for example PAYED uses the paid URL and TOREVIEW the to-review URL. The
        // request is untagged, so concurrent calls for different statuses do not cancel each
        // other. The two getMeetingPagesCat methods rely on that when they chain calls.
        String url = "";
        switch (status) {
            case PENDING:
                url = ConnectionUtil.getUserMeetingPagesGuestPendingUrl(person);
                break;
            case PAYED:
                url = ConnectionUtil.getUserMeetingPagesGuestPaidUrl(person);
                break;
            case CONFIRMED:
                url = ConnectionUtil.getUserMeetingPagesGuestConfirmedUrl(person);
                break;
            case TOREVIEW:
                url = ConnectionUtil.getUserMeetingPagesGuestToReviewUrl(person);
                break;
            case FINISHED:
                url = ConnectionUtil.getUserMeetingPagesGuestFinishedUrl(person);
                break;
        }
        Log.d(TAG, "url: "+url);

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Log.d(TAG, "onResponse: "+response.toString());
                            // Every status shares the same array parser, so each endpoint must
                            // return meeting pages in one shape.
                            ArrayList<MeetingPage> meetingPages = ParseDataUtil.getMeetingPagesFromJsonArray(response);
                            listener.onConnectionResponseSuccess(meetingPages);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onConnectionResponseError(null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: %s", error.getMessage());
                listener.onConnectionResponseError(null);
            }
        });

        // Add the request to the RequestQueue.
        WelveLinApplication.getInstance().addToRequestQueue(req);
    }


    /**
     * Builds the "booked" list for a guest from two requests made in sequence. PAYED is fetched
     * first, and CONFIRMED is started only from that success callback, so the two never overlap. A
     * failure at either step ends the chain with one error and no partial result.
     */
    public static void getMeetingPagesCatBookedGuest(final Person person, final OnConnectionResponseListener<ArrayList<MeetingPage>> listener) {
        getMeetingPagesGuest(person, MeetingPage.Status.PAYED, new OnConnectionResponseListener<ArrayList<MeetingPage>>() {
            @Override
            public void onConnectionResponseSuccess(ArrayList<MeetingPage> responsePayed) {
                // Null from the parser is treated like a failure. getMeetingPagesGuest passes on
                // the parser's result unchecked, so a null list would otherwise reach addAll and
                // throw.
                if (responsePayed == null) {
                    listener.onConnectionResponseError(null);
                } else {
                    getMeetingPagesGuest(person, MeetingPage.Status.CONFIRMED, new OnConnectionResponseListener<ArrayList<MeetingPage>>() {
                        @Override
                        public void onConnectionResponseSuccess(ArrayList<MeetingPage> responseConfirmed) {
                            if (responseConfirmed == null) {
                                listener.onConnectionResponseError(null);
                            } else {
                                // Paid pages come first, then confirmed ones, in server order
                                // within each group. Example: 2 paid plus 3 confirmed gives a list
                                // of 5 with the paid two at indices 0 and 1. The list is new, so
                                // the two lists from the inner calls are not changed.
                                ArrayList<MeetingPage> meetinPagesBooked = new ArrayList<>();
                                meetinPagesBooked.addAll(responsePayed);
                                meetinPagesBooked.addAll(responseConfirmed);
                                listener.onConnectionResponseSuccess(meetinPagesBooked);
                            }
                        }

                        @Override
                        public void onConnectionResponseError(String errorMessage) {
                            // When the second request fails, the paid list already fetched is
                            // dropped and the outer listener gets a null message.
                            listener.onConnectionResponseError(null);
                        }
                    });
                }
            }

            @Override
            public void onConnectionResponseError(String errorMessage) {
                // The message from the first request is passed on as is. getMeetingPagesGuest only
                // ever reports null, so in practice this is null too.
                listener.onConnectionResponseError(errorMessage);
            }
        });
    }

    /**
     * Builds the "finished" list the same way as the booked list: a TOREVIEW request first, then a
     * FINISHED request started from its success callback. The two lists are then merged into one
     * new list. A failure or null list at either step ends the chain with an error.
     */
    public static void getMeetingPagesCatFinishedGuest(final Person person, final OnConnectionResponseListener<ArrayList<MeetingPage>> listener) {
        getMeetingPagesGuest(person, MeetingPage.Status.TOREVIEW, new OnConnectionResponseListener<ArrayList<MeetingPage>>() {
            @Override
            public void onConnectionResponseSuccess(ArrayList<MeetingPage> responseToReview) {
                if (responseToReview == null) {
                    listener.onConnectionResponseError(null);
                } else {
                    getMeetingPagesGuest(person, MeetingPage.Status.FINISHED, new OnConnectionResponseListener<ArrayList<MeetingPage>>() {
                        @Override
                        public void onConnectionResponseSuccess(ArrayList<MeetingPage> responseFinished) {
                            if (responseFinished == null) {
                                listener.onConnectionResponseError(null);
                            } else {
                                // Order is to-review pages first, then finished ones. Example: 1
                                // to review and 4 finished gives 5 items with the to-review page
                                // at index 0.
                                ArrayList<MeetingPage> meetingPagesFinished = new ArrayList<>();
                                meetingPagesFinished.addAll(responseToReview);
                                meetingPagesFinished.addAll(responseFinished);
                                listener.onConnectionResponseSuccess(meetingPagesFinished);
                            }
                        }

                        @Override
                        public void onConnectionResponseError(String errorMessage) {
                            listener.onConnectionResponseError(null);
                        }
                    });
                }
            }

            @Override
            public void onConnectionResponseError(String errorMessage) {
                listener.onConnectionResponseError(errorMessage);
            }
        });
    }

    /**
     * Fetches all of the person's meeting pages in one untagged GET. The URL depends only on the
     * person, with no status choice, and the reply is parsed by the same array parser as the
     * status queries. Any failure, including a body that is not an array, is an error with a null
     * message.
     */
    public static void getAllMeetingPages(final Person person, final OnConnectionResponseListener<ArrayList<MeetingPage>> listener) {
        String url = ConnectionUtil.getAllMeetingPagesUrl(person);
        Log.d(TAG, "url: "+url);

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Log.d(TAG, "onResponse: "+response.toString());
                            ArrayList<MeetingPage> meetingPages = ParseDataUtil.getMeetingPagesFromJsonArray(response);
                            listener.onConnectionResponseSuccess(meetingPages);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onConnectionResponseError(null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: %s", error.getMessage());
                listener.onConnectionResponseError(null);
            }
        });

        // Add the request to the RequestQueue.
        WelveLinApplication.getInstance().addToRequestQueue(req);
    }

    // User lifestyles
    public static void getUserLifestyles(Person person, final OnConnectionResponseListener<PersonLifestylesDetail> listener) {
        // Loads the person's lifestyle details as a single JSON object, not an array, and parses
        // it into one PersonLifestylesDetail. The request is untagged, and any failure becomes an
        // error with a null message.
        String url = ConnectionUtil.getUserLifestylesUrl(person);
        Log.d(TAG, "url: "+url);

        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d(TAG, "onResponse: "+response.toString());
                            PersonLifestylesDetail personLifestylesDetail = ParseDataUtil.getPersonsLifestylesFromJson(response);
                            listener.onConnectionResponseSuccess(personLifestylesDetail);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onConnectionResponseError(null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: %s", error.getMessage());
                listener.onConnectionResponseError(null);
            }
        });

        // Add the request to the RequestQueue.
        WelveLinApplication.getInstance().addToRequestQueue(req);
    }

    // User profile
    public static void getUserProfile(String usernameGMR, final OnConnectionResponseListener<Person> listener) {
        // Fetches a profile by username and parses the object into a Person. No input check is
        // made, so an empty or null username is passed to the URL builder as is.
        String url = ConnectionUtil.getUserProfile(usernameGMR);
        Log.d(TAG, "url: "+url);

        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d(TAG, "onResponse: "+response.toString());
                            Person person = ParseDataUtil.getPersonFromJson(response);
                            listener.onConnectionResponseSuccess(person);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onConnectionResponseError(null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: %s", error.getMessage());
                listener.onConnectionResponseError(null);
            }
        });

        // Add the request to the RequestQueue.
        WelveLinApplication.getInstance().addToRequestQueue(req);
    }

    // Activity
    public static void getPersonActivity(String urlSeo, final OnConnectionResponseListener<PersonActivity> listener) {
        // Loads one activity by the urlSeo value used in its URL and parses the object into a
        // PersonActivity. Failures, including a parse exception, become an error with a null
        // message.
        String url = ConnectionUtil.getPersonActivity(urlSeo);
        Log.d(TAG, "url: "+url);

        JsonObjectRequest req = new JsonObjectRequest(url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d(TAG, "onResponse: "+response.toString());
                            PersonActivity personActivity = ParseDataUtil.getPersonActivityFromJson(response);
                            listener.onConnectionResponseSuccess(personActivity);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onConnectionResponseError(null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: %s", error.getMessage());
                listener.onConnectionResponseError(null);
            }
        });

        // Add the request to the RequestQueue.
        WelveLinApplication.getInstance().addToRequestQueue(req);
    }

    // Login
    public static void facebookLogin(String email, String token, final OnConnectionResponseListener<Person> listener) {
        // Signs in with an email and token through a POST whose JSON body ConnectionUtil builds. A
        // reply object is parsed into the signed-in Person. There is no local input check, so
        // empty values reach the server, and any failure reaches the listener with a null message.
        String url = ConnectionUtil.getFacebookLoginPostUrl();
        Log.d(TAG, "url: "+url);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                url,
                ConnectionUtil.getFacebookLoginPostBody(email, token),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d(TAG, "onResponse: "+response.toString());
                            Person user = ParseDataUtil.getPersonFromJson(response);
                            listener.onConnectionResponseSuccess(user);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onConnectionResponseError(null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: %s", error.getMessage());
                listener.onConnectionResponseError(null);
            }
        });

        // Add the request to the RequestQueue.
        WelveLinApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Same flow as facebookLogin, but with the Google URL and body builder. The reply must be a
     * Person object; any other body is a parse failure and is reported as an error with a null
     * message.
     */
    public static void googleLogin(String email, String token, final OnConnectionResponseListener<Person> listener) {
        String url = ConnectionUtil.getGoogleLoginPostUrl();
        Log.d(TAG, "url: "+url);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                url,
                ConnectionUtil.getGoogleLoginPostBody(email, token),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d(TAG, "onResponse: "+response.toString());
                            Person user = ParseDataUtil.getPersonFromJson(response);
                            listener.onConnectionResponseSuccess(user);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onConnectionResponseError(null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: %s", error.getMessage());
                listener.onConnectionResponseError(null);
            }
        });

        // Add the request to the RequestQueue.
        WelveLinApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Signs in with email and password. Unlike the social logins, it passes the server's text on:
     * when the server replies with a bare JSON string instead of an object, that string becomes
     * the error message.
     */
    public static void gmrLogin(String email, String password, final OnConnectionResponseListener<Person> listener) {
        // TextUtils.isEmpty is true for null and for "", so a missing value fails at once on the
        // calling thread and no request is queued.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            listener.onConnectionResponseError(null);
        } else {
            String url = ConnectionUtil.getGmrLoginPostUrl();
            Log.d(TAG, "url: "+url);

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                    url,
                    ConnectionUtil.getGmrLoginPostBody(email, password),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.d(TAG, "onResponse: " + response.toString());
                                Person user = ParseDataUtil.getPersonFromJson(response);
                                listener.onConnectionResponseSuccess(user);
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onConnectionResponseError(null);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: %s", error.getMessage());
                    String errorMessage = null;
                    try {
                        // The prefix "org.json.JSONException: Value " is 30 characters and the
                        // suffix " of type java.lang.String cannot be converted to JSONObject" is
                        // 59. The substring keeps what lies between them. Example:
                        // "org.json.JSONException: Value wrong_password of type java.lang.String
                        // cannot be converted to JSONObject" yields "wrong_password". A null
                        // message, or one shorter than 89 characters, throws inside the try,
                        // leaving errorMessage null.
                        errorMessage = error.getMessage().substring("org.json.JSONException: Value ".length(), error.getMessage().length() - " of type java.lang.String cannot be converted to JSONObject".length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onConnectionResponseError(errorMessage);
                }
            });

            // Add the request to the RequestQueue.
            WelveLinApplication.getInstance().addToRequestQueue(req);
        }
    }

    /**
     * Asks the server to send a password recovery for the given address. The email must be
     * non-empty; otherwise the error callback runs at once. Success is reported as true, never
     * false.
     */
    public static void recoverPassword(String emailToRetrieve, final OnConnectionResponseListener<Boolean> listener) {
        if (TextUtils.isEmpty(emailToRetrieve)) {
            listener.onConnectionResponseError(null);
        } else {

            String url = ConnectionUtil.getRecoveryPasswordPostUrl();
            Log.d(TAG, "url: " + url);

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                    url,
                    ConnectionUtil.getRecoveryPasswordPostBody(emailToRetrieve),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.d(TAG, "onResponse: " + response.toString());
                                // The reply body is not read. Any JSON object the server returns
                                // counts as success.
                                listener.onConnectionResponseSuccess(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onConnectionResponseError(null);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: %s", error.getMessage());
                    // A reply of plain true is not a JSON object, so Volley's parse fails. The
                    // code treats a message containing "Value true of" as success, which is how a
                    // bare true reply is recognised. Any other failure, including one with a null
                    // message, is an error.
                    if (error.getMessage()!=null && error.getMessage().contains("Value true of")) {
                        listener.onConnectionResponseSuccess(true);
                    } else {
                        listener.onConnectionResponseError(null);
                    }
                }
            });

            // Add the request to the RequestQueue.
            WelveLinApplication.getInstance().addToRequestQueue(req);
        }
    }

    // Registration
    public static void gmrRegistration(String name, String surname, String username, String email, String password, String confirmPassword, String date_birth, String referral_code, String fid, String ftoken, String fusername, final OnConnectionResponseListener<Person> listener) {
        // Checks the seven required fields for emptiness and the two passwords for equality before
        // building anything. Example: password "abc" with confirmPassword "abd" fails here with a
        // null message, and nothing is sent. Because empty values are rejected first, password is
        // not null when equals runs.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(surname) || TextUtils.isEmpty(username) || TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword) || TextUtils.isEmpty(date_birth) || !password.equals(confirmPassword)) {
            listener.onConnectionResponseError(null);
        } else {
            String url = ConnectionUtil.getGmrRegistrationPostUrl();
            Log.d(TAG, "url: " + url);

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                    url,
                    ConnectionUtil.getGmrRegistrationPostBody(name, surname, username, email, password, date_birth, referral_code, fid, ftoken, fusername),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.d(TAG, "onResponse: " + response.toString());
                                Person user = ParseDataUtil.getPersonFromJson(response);
                                listener.onConnectionResponseSuccess(user);
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onConnectionResponseError(null);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: %s", error.getMessage());
                    String errorMessage = null;
                    try {
                        // The server's plain-string reply is cut out of the parse error text
                        // exactly as in gmrLogin. The same 30-character prefix and 59-character
                        // suffix are assumed; any other message leaves the error text null.
                        errorMessage = error.getMessage().substring("org.json.JSONException: Value ".length(), error.getMessage().length() - " of type java.lang.String cannot be converted to JSONObject".length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onConnectionResponseError(errorMessage);
                }
            });

            // Add the request to the RequestQueue.
            WelveLinApplication.getInstance().addToRequestQueue(req);
        }
    }

    // Get MeetingPage Messages
    public static void getMeetingPageMessages(MeetingPage meetingPage, final OnConnectionResponseListener<Message[]> listener) {
        // Loads the messages of a meeting page. A null page fails at once. Otherwise the array
        // reply is parsed into a Message array, and any failure becomes an error with a null
        // message.
        if (meetingPage == null) {
            listener.onConnectionResponseError(null);
        } else {
            String url = ConnectionUtil.getMeetingPageMessagesUrl(meetingPage);
            Log.d(TAG, "url: "+url);

            JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Log.d(TAG, "onResponse: " + response.toString());
                            // The parser returns a plain array here, unlike the list types used
                            // for meeting pages and reviews.
                            Message[] messages = ParseDataUtil.getMessagesFromJsonArray(response);
                            listener.onConnectionResponseSuccess(messages);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onConnectionResponseError(null);
                        }
                    }
                }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: %s", error.getMessage());
                    listener.onConnectionResponseError(null);
                }
            });

            // Add the request to the RequestQueue.
            WelveLinApplication.getInstance().addToRequestQueue(req);
        }
    }

    // Get MeetingReviews of the user
    public static void getUserListReviews(Person user, final OnConnectionResponseListener<ArrayList<MeetingReview>> listener) {
        // Loads the reviews for a user. A null user fails before any request, and a body that is
        // not an array is reported as an error rather than as an empty list.
        if (user == null) {
            listener.onConnectionResponseError(null);
        } else {
            String url = ConnectionUtil.getUserListReview(user);
            Log.d(TAG, "url: "+url);

            JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        Log.d(TAG, "onResponse: " + response.toString());
                        // Each array element is parsed into a MeetingReview; a parser exception
                        // drops the whole result and reports an error.
                        ArrayList<MeetingReview> reviews = ParseDataUtil.getMeetingReviewsFromJsonArray(response);
                        listener.onConnectionResponseSuccess(reviews);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onConnectionResponseError(null);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: %s", error.getMessage());
                    listener.onConnectionResponseError(null);
                }
            });

            // Add the request to the RequestQueue.
            WelveLinApplication.getInstance().addToRequestQueue(req);
        }
    }

    /**
     * Fetches the home feed for a location and parses the array into HomeFeedItem objects. The
     * request is untagged, so a new call does not cancel an older one, and both listeners can fire
     * in the order the replies arrive.
     */
    public static void getHomeFeed(final double lat, final double lng, final OnConnectionResponseListener<ArrayList<HomeFeedItem>> listener) {
        String url = ConnectionUtil.getHomeFeedUrl(lat, lng);
        Log.d(TAG, "url: "+url);

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Log.d(TAG, "onResponse: "+response.toString());
                            // Any exception from the parser or from the success callback is
                            // reported through the error callback below.
                            ArrayList<HomeFeedItem> items = ParseDataUtil.getHomeFeedItemsFromJsonArray(response);
                            listener.onConnectionResponseSuccess(items);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onConnectionResponseError(null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: %s", error.getMessage());
                listener.onConnectionResponseError(null);
            }
        });

        // Add the request to the RequestQueue.
        WelveLinApplication.getInstance().addToRequestQueue(req);
    }


    // Ask to book a meeting page
    public static void createMeetingPage(Person guest, Person lf, final OnConnectionResponseListener<MeetingPage> listener) {
        // Asks the server to create a meeting page between a guest and a local friend, and passes
        // the created page back. Both persons are required; if either is null, the error callback
        // runs at once.
        if (guest == null || lf==null) {
            listener.onConnectionResponseError(null);
        } else {
            String url = ConnectionUtil.getCreateMeetingPagePostUrl();
            Log.d("createMeetingPage", "url "+url);
            // The body is built once for this log line and again for the request below. Changes to
            // the builder apply to both calls.
            Log.d("createMeetingPage", "body "+ConnectionUtil.getCreateMeetingPagePostBody(guest, lf));

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                    url,
                    ConnectionUtil.getCreateMeetingPagePostBody(guest, lf),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.d(TAG, "onResponse: " + response.toString());
                                MeetingPage meetingPage = ParseDataUtil.getMeetingPageFromJson(response);
                                // A null page from the parser counts as a failure, so the
                                // listener's success method always gets a non-null page.
                                if (meetingPage!=null) {
                                    listener.onConnectionResponseSuccess(meetingPage);
                                } else {
                                    listener.onConnectionResponseError(null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onConnectionResponseError(null);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: %s", error.getMessage());
                    listener.onConnectionResponseError(null);
                }
            });

            // Add the request to the RequestQueue.
            WelveLinApplication.getInstance().addToRequestQueue(req);
        }
    }

    // Meeting Page Details
    public static void getMeetingPage(MeetingPage meetingPage, Person user, final OnConnectionResponseListener<MeetingPage> listener) {
        // Reloads one meeting page's details. Only the page is checked for null; user is passed to
        // the URL builder unchecked.
        if (meetingPage == null) {
            listener.onConnectionResponseError(null);
        } else {
            String url = ConnectionUtil.getMeetingPageUrl(meetingPage, user);
            Log.d("getMeetingPage", "url "+url);

            JsonObjectRequest req = new JsonObjectRequest(url, null,
               new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d(TAG, "onResponse: " + response.toString());
                            // This local shadows the parameter. The caller's MeetingPage object is
                            // not updated by this code; the freshly parsed page goes to the
                            // listener, and a null parse counts as an error.
                            MeetingPage meetingPage = ParseDataUtil.getMeetingPageFromJson(response);
                            if (meetingPage!=null) {
                                listener.onConnectionResponseSuccess(meetingPage);
                            } else {
                                listener.onConnectionResponseError(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onConnectionResponseError(null);
                        }
                    }
                }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: %s", error.getMessage());
                    listener.onConnectionResponseError(null);
                }
            });

            // Add the request to the RequestQueue.
            WelveLinApplication.getInstance().addToRequestQueue(req);
        }
    }

    // Send message
    public static void sendMessage(MeetingPage meetingPage, Message message, Person user, final OnConnectionResponseListener<Boolean> listener) {
        // Posts a message to a meeting page on behalf of a user. All three arguments must be
        // non-null, or the error callback runs at once. Success carries only true; the reply
        // content is not used.
        if (meetingPage == null || message==null || user==null) {
            listener.onConnectionResponseError(null);
        } else {
            String url = ConnectionUtil.getSendMessagePostUrl();
            Log.d(TAG, "url: "+url);

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                    url,
                    ConnectionUtil.getSendMessagePostBody(meetingPage, message, user),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.d(TAG, "onResponse: " + response.toString());
                                // Any reply that parses as a JSON object counts as sent.
                                listener.onConnectionResponseSuccess(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onConnectionResponseError(null);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: %s", error.getMessage());
                    // A bare true reply fails JSON object parsing, and its error text, containing
                    // "Value true of", is taken as success. Other failures, or a null message, are
                    // errors.
                    if (error.getMessage()!=null && error.getMessage().contains("Value true of")) {
                        listener.onConnectionResponseSuccess(true);
                    } else {
                        listener.onConnectionResponseError(null);
                    }
                }
            });

            // Add the request to the RequestQueue.
            WelveLinApplication.getInstance().addToRequestQueue(req);
        }
    }

    // Activities
    public static void addActivity(MeetingPage meetingPage, PersonActivity personActivity, final OnConnectionResponseListener<Boolean> listener) {
        // Adds an activity to a meeting page through a POST. The body builder is shared with
        // removeActivity; only the URL differs. Both arguments must be non-null.
        if (meetingPage == null || personActivity==null) {
            listener.onConnectionResponseError(null);
        } else {
            String url = ConnectionUtil.getAddActivityPostUrl();
            Log.d("addActivity", "url "+url);
            // The body is built twice, once for this log and once for the request, so any change
            // in the builder shows in both.
            Log.d("addActivity", "body "+ConnectionUtil.getAddRemoveActivityPostBody(meetingPage, personActivity));

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                    url,
                    ConnectionUtil.getAddRemoveActivityPostBody(meetingPage, personActivity),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.d(TAG, "onResponse: " + response.toString());
                                listener.onConnectionResponseSuccess(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onConnectionResponseError(null);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: %s", error.getMessage());
                    // As with the other POST calls, a bare true reply is recognised through the
                    // parse error text and reported as success.
                    if (error.getMessage()!=null && error.getMessage().contains("Value true of")) {
                        listener.onConnectionResponseSuccess(true);
                    } else {
                        listener.onConnectionResponseError(null);
                    }
                }
            });

            // Add the request to the RequestQueue.
            WelveLinApplication.getInstance().addToRequestQueue(req);
        }
    }

    /**
     * Removes an activity from a meeting page. It sends exactly the body that addActivity sends,
     * to the remove URL, and handles replies the same way.
     */
    public static void removeActivity(MeetingPage meetingPage, PersonActivity personActivity, final OnConnectionResponseListener<Boolean> listener) {
        if (meetingPage == null || personActivity==null) {
            listener.onConnectionResponseError(null);
        } else {
            String url = ConnectionUtil.getRemoveActivityPostUrl();
            Log.d("removeActivity", "url "+url);
            Log.d("removeActivity", "body "+ConnectionUtil.getAddRemoveActivityPostBody(meetingPage, personActivity));

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                    url,
                    ConnectionUtil.getAddRemoveActivityPostBody(meetingPage, personActivity),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.d(TAG, "onResponse: " + response.toString());
                                listener.onConnectionResponseSuccess(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onConnectionResponseError(null);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: %s", error.getMessage());
                    // A failure whose message lacks "Value true of", or has no message, reaches
                    // the listener as an error with a null message.
                    if (error.getMessage()!=null && error.getMessage().contains("Value true of")) {
                        listener.onConnectionResponseSuccess(true);
                    } else {
                        listener.onConnectionResponseError(null);
                    }
                }
            });

            // Add the request to the RequestQueue.
            WelveLinApplication.getInstance().addToRequestQueue(req);
        }
    }

    // Price
    public static void getPrice(MeetingPage meetingPage, final OnConnectionResponseListener<MeetingPagePrice> listener) {
        // Price without a gift voucher: delegates with an empty voucher name. The empty string
        // passes the null check in the full method.
        getPrice(meetingPage, "", listener);
    }
    /**
     * Requests the price of a meeting page, optionally with a gift voucher name, through a POST. A
     * null voucher name is rejected, while an empty one is accepted. On failure, a plain-string
     * server reply is turned into the error message, so a voucher problem can reach the caller as
     * text.
     */
    public static void getPrice(MeetingPage meetingPage, String gift_voucher_name, final OnConnectionResponseListener<MeetingPagePrice> listener) {
        if (meetingPage == null || gift_voucher_name == null) {
            listener.onConnectionResponseError(null);
        } else {
            String url = ConnectionUtil.getPricePostUrl();
            Log.d(TAG, "url: "+url);
            // The body is built here for logging and again for the request. Calling toString on it
            // throws if the builder ever returns null.
            Log.d(TAG, "body: "+ConnectionUtil.getPricePostBody(meetingPage, gift_voucher_name).toString());

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                    url,
                    ConnectionUtil.getPricePostBody(meetingPage, gift_voucher_name),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.d(TAG, "onResponse: " + response.toString());
                                // The reply object is parsed into a MeetingPagePrice and passed on
                                // without a null check, unlike meeting page replies.
                                MeetingPagePrice meetingPagePrice = ParseDataUtil.getMeetingPagePriceFromJson(response);
                                listener.onConnectionResponseSuccess(meetingPagePrice);
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onConnectionResponseError(null);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: %s", error.getMessage());
                    String errorMessage = null;
                    try {
                        // This uses the same prefix and suffix cut as the login and registration
                        // calls. Example: a server reply of the string voucher_expired arrives as
                        // "org.json.JSONException: Value voucher_expired of type java.lang.String
                        // cannot be converted to JSONObject" and is reported as "voucher_expired".
                        errorMessage = error.getMessage().substring("org.json.JSONException: Value ".length(), error.getMessage().length() - " of type java.lang.String cannot be converted to JSONObject".length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onConnectionResponseError(errorMessage);
                }
            });


            // Add the request to the RequestQueue.
            WelveLinApplication.getInstance().addToRequestQueue(req);
        }
    }

    // Checkout -> transaction
    public static void getCheckoutTransaction(MeetingPage meetingPage, String timestamp, String coupon, String authorizationID, BookAbsFragment.PaymentType paymentType, final OnConnectionResponseListener<Boolean> listener) {
        // Submits the checkout transaction after payment authorization. It requires the page, a
        // non-null authorization id, and a non-empty timestamp; an empty authorization id passes
        // this check. coupon and paymentType are not checked and go to the body builder as given.
        if (meetingPage == null || authorizationID == null || TextUtils.isEmpty(timestamp)) {
            listener.onConnectionResponseError(null);
        } else {
            String url = ConnectionUtil.getCheckoutTransactionUrl();
            Log.d(TAG, "url: "+url);
            // The body is built once for this log and once for the request, with the same
            // arguments in the same order.
            Log.d(TAG, "body: "+ConnectionUtil.getCheckoutTransactionPostBody(meetingPage, authorizationID, paymentType, timestamp, coupon).toString());

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                    url,
                    ConnectionUtil.getCheckoutTransactionPostBody(meetingPage, authorizationID, paymentType, timestamp, coupon),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.d(TAG, "onResponse: " + response.toString());
                                listener.onConnectionResponseSuccess(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onConnectionResponseError(null);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: %s", error.getMessage());
                    // A bare true reply counts as a completed transaction; any other failure is an
                    // error with a null message.
                    if (error.getMessage()!=null && error.getMessage().contains("Value true of")) {
                        listener.onConnectionResponseSuccess(true);
                    } else {
                        listener.onConnectionResponseError(null);
                    }
                }
            });

            // 30 s timeout, no retries
            req.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Add the request to the RequestQueue.
            WelveLinApplication.getInstance().addToRequestQueue(req);
        }
    }

    // Confirm / Refuse experience
    public static void confirmRefuseExperience(boolean isConfirm, MeetingPage meetingPage, String reason, String meetingPoint, LatLng meetingPointLatLng, String timestamp, final OnConnectionResponseListener<Boolean> listener) {
        // Confirms or refuses an experience. isConfirm picks the URL, while the body builder and
        // reply handling stay the same for both. The page and a non-empty timestamp are required.
        // reason, meetingPoint and meetingPointLatLng are not checked and go into the body as
        // given.
        if (meetingPage == null || TextUtils.isEmpty(timestamp)) {
            listener.onConnectionResponseError(null);
        } else {
            String url;
            // Only the endpoint depends on the flag, so the server tells confirm from refuse by
            // URL alone, not by body content.
            if (isConfirm) {
                url = ConnectionUtil.getConfirmExperiencePostUrl();
            } else {
                url = ConnectionUtil.getRefuseExperiencePostUrl();
            }
            Log.d(TAG, "url: "+url);
            Log.d(TAG, "body: "+ConnectionUtil.getConfirmRefuseExperiencePostBody(meetingPage, timestamp, reason, meetingPoint, meetingPointLatLng).toString());

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                    url,
                    ConnectionUtil.getConfirmRefuseExperiencePostBody(meetingPage, timestamp, reason, meetingPoint, meetingPointLatLng),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.d(TAG, "onResponse: " + response.toString());
                                listener.onConnectionResponseSuccess(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onConnectionResponseError(null);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: %s", error.getMessage());
                    // A bare true reply is success. Because retries are turned off below, a
                    // timeout reaches this handler after 30 seconds as an error.
                    if (error.getMessage()!=null && error.getMessage().contains("Value true of")) {
                        listener.onConnectionResponseSuccess(true);
                    } else {
                        listener.onConnectionResponseError(null);
                    }
                }
            });

            // 30 s timeout, no retries
            req.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Add the request to the RequestQueue.
            WelveLinApplication.getInstance().addToRequestQueue(req);
        }
    }

    // Rate Local Friend
    public static void rateLocalFriend(MeetingPage meetingPage, Person currUser, ReviewLocalFriend reviewLF, final OnConnectionResponseListener<Boolean> listener) {
        // Posts the current user's review of a local friend. All three objects are required. The
        // URL comes from getRateUser2Url, which rateGuest also uses; the two calls differ only in
        // the body builder.
        if (meetingPage == null || currUser == null || reviewLF==null) {
            listener.onConnectionResponseError(null);
        } else {
            String url = ConnectionUtil.getRateUser2Url();
            Log.d(TAG, "url: "+url);
            Log.d(TAG, "body: "+ConnectionUtil.getRateLocalFriendPostBody(meetingPage, currUser, reviewLF).toString());

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                    url,
                    ConnectionUtil.getRateLocalFriendPostBody(meetingPage, currUser, reviewLF),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.d(TAG, "onResponse: " + response.toString());
                                listener.onConnectionResponseSuccess(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onConnectionResponseError(null);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: %s", error.getMessage());
                    // Any JSON object reply or a bare true reply counts as success. Everything
                    // else is an error with a null message.
                    if (error.getMessage()!=null && error.getMessage().contains("Value true of")) {
                        listener.onConnectionResponseSuccess(true);
                    } else {
                        listener.onConnectionResponseError(null);
                    }
                }
            });

            // Add the request to the RequestQueue.
            WelveLinApplication.getInstance().addToRequestQueue(req);
        }
    }

    // Rate Guest
    public static void rateGuest(MeetingPage meetingPage, Person currUser, ReviewGuest reviewGuest, final OnConnectionResponseListener<Boolean> listener) {
        // Posts the current user's review of a guest to the same URL as rateLocalFriend, with a
        // body from getRateGuestPostBody. A null page, user or review fails at once.
        if (meetingPage == null || currUser == null || reviewGuest==null) {
            listener.onConnectionResponseError(null);
        } else {
            String url = ConnectionUtil.getRateUser2Url();
            Log.d(TAG, "url: "+url);
            Log.d(TAG, "body: "+ConnectionUtil.getRateGuestPostBody(meetingPage, currUser, reviewGuest).toString());

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                    url,
                    ConnectionUtil.getRateGuestPostBody(meetingPage, currUser, reviewGuest),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.d(TAG, "onResponse: " + response.toString());
                                listener.onConnectionResponseSuccess(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onConnectionResponseError(null);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: %s", error.getMessage());
                    // Success is detected the same way as for the other POSTs. Callers get only
                    // true or an error, never any data from the reply.
                    if (error.getMessage()!=null && error.getMessage().contains("Value true of")) {
                        listener.onConnectionResponseSuccess(true);
                    } else {
                        listener.onConnectionResponseError(null);
                    }
                }
            });

            // Add the request to the RequestQueue.
            WelveLinApplication.getInstance().addToRequestQueue(req);
        }
    }

    // Delete meeting
    public static void deleteMeeting(MeetingPage meetingPage, final OnConnectionResponseListener<Boolean> listener) {
        // Deletes a meeting page through a POST whose body is built from the page. A null page
        // fails at once. Unlike most POST calls here, neither the URL nor the body is logged.
        if (meetingPage == null) {
            listener.onConnectionResponseError(null);
        } else {
            String url = ConnectionUtil.getDeleteMeetingPagePostUrl();
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                    url,
                    ConnectionUtil.getDeleteMeetingPagePostBody(meetingPage),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.d(TAG, "onResponse: " + response.toString());
                                listener.onConnectionResponseSuccess(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onConnectionResponseError(null);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: %s", error.getMessage());
                    // A bare true reply is success; other failures, including those with a null
                    // message, go to the error callback.
                    if (error.getMessage()!=null && error.getMessage().contains("Value true of")) {
                        listener.onConnectionResponseSuccess(true);
                    } else {
                        listener.onConnectionResponseError(null);
                    }
                }
            });

            // Add the request to the RequestQueue.
            WelveLinApplication.getInstance().addToRequestQueue(req);
        }
    }

    // Register for GCM
    public static void registerForGcm(Person currUser, String regId, final OnConnectionResponseListener<Boolean> listener) {
        // Sends the device's registration id for the current user so the server can send push
        // messages to this device. The user must be non-null and regId non-empty; otherwise the
        // error callback runs at once and nothing is sent.
        if (currUser == null || TextUtils.isEmpty(regId)) {
            listener.onConnectionResponseError(null);
        } else {
            String url = ConnectionUtil.getRegisterForGcmPostUrl();
            Log.d("addActivity", "url "+url);
            Log.d("addActivity", "body "+ConnectionUtil.getRegisterForGcmPostBody(currUser, regId));

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                    url,
                    ConnectionUtil.getRegisterForGcmPostBody(currUser, regId),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.d(TAG, "onResponse: " + response.toString());
                                listener.onConnectionResponseSuccess(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onConnectionResponseError(null);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: %s", error.getMessage());
                    // A JSON object reply or a bare true reply counts as registered. Any other
                    // result is an error with a null message, and nothing is retried here.
                    if (error.getMessage()!=null && error.getMessage().contains("Value true of")) {
                        listener.onConnectionResponseSuccess(true);
                    } else {
                        listener.onConnectionResponseError(null);
                    }
                }
            });

            // Add the request to the RequestQueue.
            WelveLinApplication.getInstance().addToRequestQueue(req);
        }
    }

}
