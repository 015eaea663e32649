/*
 * Wraps the app's private shared preferences, keeping the signed-in Person as Gson JSON and recent
 * search strings as one JSONArray string. Every instance opens the same file by name, so values
 * written by one are seen by the others. clearAllPreferences also wipes the GCM preferences, and
 * Navigator.logout calls it.
 */
package com.welvelin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welvelin.gcm.GcmRegistrationHelper;
import com.welvelin.models.Person;

import java.util.ArrayList;

import org.json.JSONArray;

public class AppSettings {

	public static final String PREFS_NAME = "gmr_pref";
    private static final String KEY_CURRENT_USER = "current_user";
	private static final String KEY_RECENT_SEARCHED = "recent_searches";

	private SharedPreferences mPreferences;
    private Context context;

    public AppSettings(Context context) {
        this.context = context;
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    
    public void clearAllPreferences() {
    	try {
    		// commit is synchronous, so both stores are empty on return; an exception from the
    		// first clear skips the second.
    		mPreferences.edit().clear().commit();
            GcmRegistrationHelper.getGCMPreferences(context).edit().clear().commit();
    	} catch (Exception e)  {
    		e.printStackTrace();
    	}
    }
    
	public ArrayList<String> getRecentSearches() {
		ArrayList<String> recentSearchesArray = new ArrayList<String>();
		String recentSearches = mPreferences.getString(KEY_RECENT_SEARCHED, "");
		
		try {
			// A missing value yields an empty list; a parse failure is only logged and returns the
			// items added before it, none if the JSON itself is bad.
			if (!TextUtils.isEmpty(recentSearches)) {
				JSONArray recentSearchesJSONArray = new JSONArray(recentSearches);
				for (int i=0; i<recentSearchesJSONArray.length(); i++) {
					recentSearchesArray.add(recentSearchesJSONArray.getString(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return recentSearchesArray;
	}
	
	public void addRecentSearch (String recentSearch) {
		String recentSearches = mPreferences.getString(KEY_RECENT_SEARCHED, "");
		try {
			JSONArray recentSearchesJSONArray;
			if (TextUtils.isEmpty(recentSearches)) {
				recentSearchesJSONArray = new JSONArray();
			} else {
				recentSearchesJSONArray = new JSONArray(recentSearches);
			}
			 // Only a repeat of the last entry is skipped, ignoring case: "Paris" after "paris" is
			 // not added, but a repeat of an older search is.
			 if (recentSearchesJSONArray.length() <= 0 || !((String) recentSearchesJSONArray.get(recentSearchesJSONArray.length() - 1)).equalsIgnoreCase(recentSearch) ) {
				recentSearchesJSONArray.put(recentSearch);
			}
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {	// JSONArray.remove was implemented in API 19
				// Drops the oldest entry to keep at most 30; below API 19 no trimming takes place.
				if (recentSearchesJSONArray.length() > 30) {
					recentSearchesJSONArray.remove(0);
				}
			 }
			recentSearches = recentSearchesJSONArray.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If parsing failed, the original string is written back unchanged.
		mPreferences.edit().putString(KEY_RECENT_SEARCHED, recentSearches).apply();
	}
	
    public Person getCurrentUser() {
        Gson gson = new Gson();
        String json = mPreferences.getString(KEY_CURRENT_USER, "");
        Person currentUser = null;
        // Returns null when no user has been saved.
        if (!TextUtils.isEmpty(json)) {
        	currentUser = gson.fromJson(json, Person.class);
        }
        return currentUser;
    }

    public void setCurrentUser(Person user) {
        // A null user is ignored, so this never clears the stored user; clearAllPreferences does
        // that.
        if (user != null) {
            Gson gson = new Gson();
            String json = gson.toJson(user);
            mPreferences.edit().putString(KEY_CURRENT_USER, json).commit();
        }
    }
    
}
