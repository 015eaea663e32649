/*
 * Handles login outcomes for the login screens. A non-null Person is stored as the current user in
 * AppSettings, then the main screen opens and this activity finishes. Any failure shows a toast
 * and hides the progress bar.
 */
package com.welvelin;

import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.welvelin.models.Person;
import com.welvelin.util.AppSettings;
import com.welvelin.util.Navigator;

public class LoginBaseActivity extends ActionBarActivity {

    protected void onLoginSuccess(Person user) {
        if( user == null ) {
            showError();
        } else {
            AppSettings appSettings = new AppSettings(this);
            appSettings.setCurrentUser(user);

            Navigator.openMainActivity(this);
            finish();
        }
    }

    protected void showError() {
        Toast.makeText(LoginBaseActivity.this, R.string.error_login, Toast.LENGTH_SHORT).show();
        stopProgressBar();
    }

    protected void showError(String message) {
        // An empty or null message falls back to the generic login error text.
        if( TextUtils.isEmpty(message) ) {
            showError();
        } else {
            Toast.makeText(LoginBaseActivity.this, message, Toast.LENGTH_SHORT).show();
            stopProgressBar();
        }
    }

    protected void startProgressBar() {
        try {
            // The lookup guards against layouts without a progressBar view. Any exception is
            // printed and swallowed, so the bar never interrupts the login flow.
            if( findViewById(R.id.progressBar) != null ) {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    protected void stopProgressBar() {
        try {
            if( findViewById(R.id.progressBar) != null ) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }
}
