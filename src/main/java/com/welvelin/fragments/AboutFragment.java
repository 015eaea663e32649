/*
 * Shows the app's about screen from the about preference XML and fills the version entry's summary
 * with the installed version name, the version code and an optional bracketed server host. The
 * package details come from the hosting activity's package manager.
 */
package com.welvelin.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.welvelin.R;

public class AboutFragment extends PreferenceFragment {
    public static final String TAG = "AboutFragment";

    public static AboutFragment newInstance() {
        AboutFragment f = new AboutFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.about);

        // Show the server host in the version summary unless it is the "www." one
        String serverUrl = "";
        try {
            if ("https://www.app-server.example/".split("/")[2].startsWith("www.")) {
                serverUrl = "";
            } else {
                serverUrl = "[" + "https://www.app-server.example/".split("/")[2] + "]";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        findPreference("app_version").setSummary(
                getString(
                        R.string.app_info_version,
                        getPackageInfo().versionName,
                        Integer.toString(getPackageInfo().versionCode),
                        serverUrl

                )
        );

    }

    /**
     * Reads the record for the hosting activity's own package. If the package is not found, the
     * exception is logged and null is returned.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }
}
