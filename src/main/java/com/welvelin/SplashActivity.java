/*
 * Shows the splash layout and decides where the app goes next. onCreate reads the stored current
 * user into isLogged. A logged-in user who arrives with a view or Facebook-prefixed action and a
 * data URL is routed by handleUrl; anyone else waits for startRootActivityDelayed, which opens the
 * main screen or the login screen after 1.5 seconds. handleUrl parses a custom "welvelin" scheme
 * or web links on one host and passes the key to one of three openers, two of which fetch data
 * through DaoUtil behind a blocking progress dialog before navigating. Every opener and the
 * delayed runnable finish the splash, and any parse failure falls back to the delayed root path.
 */
package com.welvelin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.welvelin.connectivity.DaoUtil;
import com.welvelin.fragments.MeetingPageFragment;
import com.welvelin.models.MeetingPage;
import com.welvelin.models.Person;
import com.welvelin.models.PersonActivity;
import com.welvelin.util.AppSettings;
import com.welvelin.util.Navigator;

import java.net.URI;

public class SplashActivity extends Activity {

	public static final String TAG = "SplashActivity";
	
	/**
	 * Set by the two fetching openers and dismissed in their callbacks before they navigate.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Stays false if reading the settings throws, which sends the delayed path to the login
	 * screen.
	 */
	private boolean isLogged;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_splash);
	
		try {
			
			AppSettings appSet = new AppSettings(this);
			// Being logged in means only that a current user is stored; deep links are ignored for
			// anyone else.
			isLogged = appSet.getCurrentUser() != null;
			
			//Intent extras (eg. deep incoming links)
			Intent intent = getIntent();
			String action = intent.getAction();
			String url = intent.getDataString();
			
			// Both action and URL must be non-empty, and the action must equal ACTION_VIEW or
			// start with ACTION_FB.
			if (isLogged &&
					!TextUtils.isEmpty(url) && !TextUtils.isEmpty(action) && 
					(action.equals(Intent.ACTION_VIEW) || action.startsWith(ACTION_FB))) {
				// URI.create throws on a malformed string, and the catch below then takes the
				// normal delayed route.
				handleUrl(URI.create(url));
			} else {
				startRootActivityDelayed();
			}
		} catch (Exception e) {
			// Any failure while reading the settings or the intent still schedules the root
			// screen, so the splash moves on.
			e.printStackTrace();
			startRootActivityDelayed();	
		}
	}
	
	/**
	 * Compared as a prefix, so any action that begins with this string is accepted.
	 */
	private static final String ACTION_FB = "com.facebook.application";
	
	/**
	 * Handle incoming URL Schemes
	 */
	private void handleUrl(URI uri) {
		Log.d(TAG, "handleUrl: "+uri);
		try {
			String scheme = uri.getScheme();
			String domain = uri.getHost().replaceFirst("www.", "");
			// The leading slash is dropped before splitting, so "/meetingpage/42/info" gives
			// ["meetingpage", "42", "info"].
			String[] path = uri.getPath().replaceFirst("/", "").split("/");
			String query = uri.getQuery();
			
			Log.d(TAG, "URI scheme: "+scheme);
			Log.d(TAG, "URI domain: "+domain);
			for(int i=0; i<path.length; i++)
				Log.d(TAG, "URI path["+i+"]: "+path[i]);
			Log.d(TAG, "URI query: "+query);
			
			if (scheme.equals("welvelin")) {
				if (domain.equals("meetingpage")) {
					openMeetingPage(path[0],  
							path.length > 1 ? path[1] : MeetingPageFragment.Section.ACTIVITIES.toString());
				} else if (domain.equals("activity")) {
					openActivityPage(path[0]);
				} else if (domain.equals("user")) {
					openUserProfile(path[0]);
					
				} else {
					throw new Exception("domain "+domain+" not valid");
				}
			} 
			//http - https
			else if (scheme.equals("http") || scheme.equals("https")) {
				if (domain.equals("app-host.example")) {
					// Segments are scanned until a keyword is found, and the key is the segment
					// after it; a missing key throws ArrayIndexOutOfBounds into the catch. The
					// path is rejected only when the last segment is reached without any keyword.
					for(int i=0; i<path.length; i++) {
						//Meeting page
						if (path[i].equals("meetingpage")) {
							if (path.length > i+1 && (query == null || !query.contains("key="))) { //Id taken from the path
								openMeetingPage(path[i+1],  
										path.length > i+2 ? path[i+2] : MeetingPageFragment.Section.ACTIVITIES.toString());
								return;
							} else if (query != null && query.startsWith("key=")) { //Id and section taken from the query
								// The key must be the first query parameter and the section the
								// second, read by position and prefix length.
								// "key=42&section=info" gives "42" and "info". With no second
								// parameter the section stays null.
								String key = query.split("&")[0].substring("key=".length());
								String section = null;
								try {
									section = query.split("&")[1].substring("section=".length());
								} catch (Exception e) {
									e.printStackTrace();
								}
								openMeetingPage(key, section);
								return;
							} else {
								throw new Exception("uri not valid");
							}
						} 
						//Activity page
						else if (path[i].equals("activity") ||
								path[i].equals("attivita")) { 
							openActivityPage(path[i+1]); 
							return;
						} 
						//User profile
						else if (path[i].equals("user")) { 
							openUserProfile(path[i+1]); 
							return;
						} 
						else if (i == path.length-1) {
							throw new Exception("path not valid");
						}
					}
				} else {
					throw new Exception("uri not valid");
				}
				
			} else {
				throw new Exception("uri not valid");
			}
		} catch (Exception e) {
			e.printStackTrace();
			startRootActivityDelayed();	
		}
	}
	
	/**
	 * Looks the activity up by key. On success it opens a meeting page whose insider carries only
	 * the activity owner's id and whose guest is the current user, together with the activity. On
	 * error the splash just finishes without opening anything else.
	 */
	private void openActivityPage(String key) {
		// Indeterminate and not cancelable, so the user waits for the callback.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);
		DaoUtil.getPersonActivity(key, new DaoUtil.OnConnectionResponseListener<PersonActivity>() {
			
			@Override
			public void onConnectionResponseSuccess(PersonActivity personActivity) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				
				Person insider = new Person();
				insider.setId(personActivity.getUsernameId());
				MeetingPage meetingPage = new MeetingPage();
				meetingPage.setInsider(insider);
				meetingPage.setGuest(new AppSettings(SplashActivity.this).getCurrentUser());
				
				Navigator.openMeetingPage(SplashActivity.this, meetingPage, personActivity);
				finish();
			}
			
			@Override
			public void onConnectionResponseError(String message) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();

				finish();
			}
		});
		
		
	}

	/**
	 * Opens without any fetch; the section may be null when it came from a query with no second
	 * parameter.
	 */
	private void openMeetingPage(String key, String section) {
		MeetingPage meetingPage = new MeetingPage();
		meetingPage.setId(key);
		Navigator.openMeetingPage(this, meetingPage, section);
		finish();
	}
	
	/**
	 * Fetches the profile, then starts the meeting page between the current user and that person,
	 * followed by the person info screen, so the info screen is started last. On error it only
	 * finishes.
	 */
	private void openUserProfile(String key) {
		progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);
		DaoUtil.getUserProfile(key, new DaoUtil.OnConnectionResponseListener<Person>() {
			
			@Override
			public void onConnectionResponseSuccess(Person person) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				
				Navigator.openMeetingPage(SplashActivity.this, 
						new AppSettings(SplashActivity.this).getCurrentUser(), person);
				Navigator.openPersonInfo(SplashActivity.this, person);
				finish();
			}
			
			@Override
			public void onConnectionResponseError(String message) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				
				finish();
			}
		});
	}
	
	private void startRootActivityDelayed() {
		// new Handler() binds to the calling thread's looper; this works because onCreate and
		// handleUrl run on the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					// If a deep link has already finished the splash, nothing is opened, but
					// finish() still runs.
					if (SplashActivity.this.isFinishing()) {
						//Do nothing
					} else if (isLogged) {
						Navigator.openMainActivity(SplashActivity.this);
					} else {
						Navigator.openLoginActivity(SplashActivity.this);
					}
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1500);
		
	}
	
	/**
	 * The Menu key is consumed so it does nothing on the splash; other keys keep the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  if (keyCode == KeyEvent.KEYCODE_MENU) {
	    return true;
	  }

	  return super.onKeyDown(keyCode, event);
	}
	
	
}
