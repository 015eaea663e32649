package com.welvelin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.welvelin.connectivity.DaoUtil;
import com.welvelin.models.Person;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Facebook login. The SDK's login gives an access token and its /me request the user's e-mail
 * and names. The server logs in the user it knows for them; an unknown user goes to the
 * registration form, prefilled.
 */
public class LoginFacebookActivity extends LoginBaseActivity {
    public static final String TAG = "LoginFacebookActivity";

    CallbackManager callbackManager;

    public void clickLoginFacebook() {
        // Every host the SDK calls is built from this domain (graph.<domain>, m.<domain>).
        FacebookSdk.setFacebookDomain(System.getProperty("welvelin.facebook.domain", "facebook.com"));
        FacebookSdk.sdkInitialize(getApplicationContext());
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    requestFacebookUser(loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {
                    stopProgressBar();
                }

                @Override
                public void onError(FacebookException error) {
                    Log.e(TAG, "facebook login", error);
                    showError();
                }
            });
        }
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    void requestFacebookUser(final AccessToken accessToken) {
        startProgressBar();
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject user, GraphResponse response) {
                if (user == null) {
                    showError();
                } else {
                    onFacebookUser(user, accessToken.getToken());
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,email,first_name,last_name,name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * The user the SDK handed back (the /me fields above) with the login's token.
     */
    void onFacebookUser(JSONObject user, final String ftoken) {
        final String fid = user.optString("id");
        final String fname = user.optString("first_name");
        final String fsurname = user.optString("last_name");
        final String fusername = user.optString("name");
        DaoUtil.facebookLogin(user.optString("email"), ftoken, new DaoUtil.OnConnectionResponseListener<Person>() {
            @Override
            public void onConnectionResponseSuccess(Person user) {
                if (user != null) {
                    onLoginSuccess(user);
                } else {
                    showError();
                }
            }

            @Override
            public void onConnectionResponseError(String message) {
                // The server knows no user for this e-mail.
                stopProgressBar();
                startFallbackRegistration(fid, ftoken, fname, fsurname, fusername);
            }
        });
    }

    void startFallbackRegistration(String fid, String ftoken, String fname, String fsurname, String fusername) {
    }
}
