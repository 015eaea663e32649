/*
 * Entry screen that skips past login when AppSettings already holds a user, and otherwise shows a
 * five-page tutorial pager with actions for login, registration, password recovery and the
 * inherited clickLoginFacebook. Each form is an AlertDialog whose positive button gets its own
 * click listener after show(), so failed validation keeps the dialog open and shows a toast. Valid
 * input goes to a DaoUtil call. Its listener either passes the returned Person to the inherited
 * onLoginSuccess or shows an error. The inner pager adapter fills the activity's mPages list and
 * moves the dots image with the selected page.
 */
package com.welvelin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.welvelin.connectivity.DaoUtil;
import com.welvelin.fragments.TutorialPage;
import com.welvelin.models.Person;
import com.welvelin.util.AppSettings;

import java.util.ArrayList;

public class LoginTutorialActivity extends LoginFacebookActivity {
    public static final String TAG = "LauncherActivity";

    /**
     * Filled by the TutorialSlidePagerAdapter constructor, so it stays null until onCreate builds
     * the adapter.
     */
    ArrayList<Fragment> mPages;
    TutorialSlidePagerAdapter mAdapter;
    /**
     * Its image level follows the selected pager position, 0 to 4.
     */
    ImageView dots;
    public static final String DATE_PICKER_TAG = "datepicker";

    /**
     * Kept as a field so the recovery success callback can close this dialog once the email is
     * reported sent.
     */
    AlertDialog dialogLostPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // A saved user means someone is already logged in. onLoginSuccess stores the user again,
        // opens the main screen and finishes, so no layout is ever set on this path.
        final Person user = ( new AppSettings(this) ).getCurrentUser();
        if (user != null) {
            onLoginSuccess(user);
        }
        else {
        	setContentView(R.layout.activity_login);

            dots = (ImageView) findViewById(R.id.dots);

            mAdapter = new TutorialSlidePagerAdapter(getSupportFragmentManager());

            ViewPager pager = (ViewPager)findViewById(R.id.view_pager);
            // Keeps two pages on each side of the visible one attached. With five pages, sitting
            // on page 2 keeps pages 0 to 4 all alive.
            pager.setOffscreenPageLimit(2);
            // The adapter also serves as the page listener so it can update the dots image.
            pager.setOnPageChangeListener(mAdapter);
            pager.setAdapter(mAdapter);
        }
    }

    public void loginPressed( View v ) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.login);
            final View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_login, null);
            builder.setView(dialogLayout);
            // A null listener here only creates the button. The real listener is attached after
            // show(), because getButton returns null before the dialog is shown, and a listener
            // set that way does not dismiss the dialog on its own.
            builder.setPositiveButton(R.string.login, null);
            builder.setNegativeButton(R.string.cancel, null);
            final AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton( DialogInterface.BUTTON_POSITIVE ).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText email = (EditText) dialogLayout.findViewById(R.id.email);
                    EditText password = (EditText) dialogLayout.findViewById(R.id.password);
                    // Both fields come from dialog_login. If either id is absent from that layout,
                    // the generic login error is shown instead.
                    if( email == null || password == null ) {
                        showError();
                    } else {
                        // Both values are trimmed, so a password with leading or trailing spaces
                        // is sent without them.
                        String emailString = email.getText().toString().trim();
                        String passwordString = password.getText().toString().trim();
                        if (TextUtils.isEmpty(emailString) || TextUtils.isEmpty(passwordString)) {
                            showError(getString(R.string.empty_fields));
                            return;
                        }
                        // The address is checked against Android's built-in EMAIL_ADDRESS pattern
                        // before startLogin is reached.
                        if (!Patterns.EMAIL_ADDRESS.matcher(emailString).matches()) {
                            showError(getString(R.string.email_not_valid));
                            return;
                        }
                        // The login dialog is not closed here. A successful result finishes the
                        // whole activity through onLoginSuccess.
                        startLogin(emailString, passwordString);
                    }

                }
            });

            TextView lostPassword = (TextView) dialogLayout.findViewById(R.id.lostPassword);
            lostPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The login dialog is cancelled first so the recovery dialog replaces it
                    // rather than stacking on top. Exceptions are printed and ignored.
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.cancel();
                        }
                        showLostPassword();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds the password recovery dialog with the same stay-open-on-error pattern as login. It
     * closes only through its cancel button or a successful startResetPassword result.
     */
    public void showLostPassword() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.lost_password);
        final View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_lost_password, null);
        builder.setView(dialogLayout);
        builder.setPositiveButton(R.string.send, null);
        builder.setNegativeButton(R.string.cancel, null);
        dialogLostPassword = builder.create();
        dialogLostPassword.show();
        dialogLostPassword.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText email = (EditText) dialogLayout.findViewById(R.id.email);
                if (email == null) {
                    showError();
                } else {
                    String emailString = email.getText().toString().trim();
                    if (TextUtils.isEmpty(emailString)) {
                        showError(getString(R.string.empty_fields));
                        return;
                    }
                    if (!Patterns.EMAIL_ADDRESS.matcher(emailString).matches()) {
                        showError(getString(R.string.email_not_valid));
                        return;
                    }
                    startResetPassword(emailString);
                }
            }
        });
    }


    /**
     * Called by the parent class with details from its own sign-in. Opens the registration form
     * pre-filled with the given name, surname and username, and carries fid and ftoken through to
     * startRegistration.
     */
    @Override
    void startFallbackRegistration( String fid, String ftoken, String fname, String fsurname, String fusername) {
        showRegisterDialog( fid, ftoken, fname, fsurname, fusername);
    }


    public void registerPressed( View v ) {
        // Empty strings mean a plain registration: no fields are pre-filled, and empty fid, ftoken
        // and fusername are sent with the request.
        showRegisterDialog("", "", "", "", "");

    }

    private void showRegisterDialog( final String fid, final String ftoken, String fname, String fsurname, final String fusername) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.register);
        final View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_register, null);
        final EditText dob = (EditText) dialogLayout.findViewById(R.id.dob);
        // Starts at today's date. The picker opens on that date, and onDateSet overwrites its
        // year, month and day.
        final Time selectedTime = new Time();
        selectedTime.setToNow();

        final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                selectedTime.year = year;
                selectedTime.month = month;
                selectedTime.monthDay = day;
                // Time.month is zero-based, so picking 5 March 1990 arrives as month 2 and is
                // written as "05/03/1990". The four-digit year gets no padding from %02d.
                dob.setText( String.format("%02d/%02d/%02d", selectedTime.monthDay, (selectedTime.month + 1), selectedTime.year ) );
            }
        }, selectedTime.year, selectedTime.month, selectedTime.monthDay, true);
        // The dob field is filled only from the picker, which opens when the field is tapped.
        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show(getSupportFragmentManager(), DATE_PICKER_TAG);
            }
        });

        final EditText name = (EditText) dialogLayout.findViewById(R.id.name);
        final EditText surname = (EditText) dialogLayout.findViewById(R.id.surname);
        final EditText username = (EditText) dialogLayout.findViewById(R.id.username);

        // Null or empty prefill values become an empty field.
        name.setText(TextUtils.isEmpty(fname) ? "" : fname);
        surname.setText(TextUtils.isEmpty(fsurname) ? "" : fsurname);
        username.setText(TextUtils.isEmpty(fusername) ? "" : fusername);

        builder.setView(dialogLayout);
        builder.setPositiveButton(R.string.register, null);
        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton( DialogInterface.BUTTON_POSITIVE ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Views are looked up again from the dialog layout, while dob is the final
                // reference captured above.
                EditText name = (EditText) dialogLayout.findViewById(R.id.name);
                EditText surname = (EditText) dialogLayout.findViewById(R.id.surname);
                EditText username = (EditText) dialogLayout.findViewById(R.id.username);
                EditText email = (EditText) dialogLayout.findViewById(R.id.email);
                EditText password = (EditText) dialogLayout.findViewById(R.id.password);
                EditText passwordConfirm = (EditText) dialogLayout.findViewById(R.id.password_confirm);
                EditText referral = (EditText) dialogLayout.findViewById(R.id.referral);
                CheckBox tos = (CheckBox) dialogLayout.findViewById(R.id.accept_tos);

                if( name == null || surname == null || username == null || email == null || password == null
                        || passwordConfirm == null || referral == null || dob == null || tos == null ) {
                    showError();
                } else {
                    String nameString = name.getText().toString().trim();
                    String surnameString = surname.getText().toString().trim();
                    String usernameString = username.getText().toString().trim();
                    String emailString = email.getText().toString().trim();
                    String passwordString = password.getText().toString().trim();
                    String passwordConfirmString = passwordConfirm.getText().toString().trim();

                    String dobString = dob.getText().toString().trim();
                    String referralString = referral.getText().toString().trim();
                    // Referral is the only optional field. The terms checkbox must also be ticked,
                    // and leaving it unticked gets the same empty-fields message.
                    if (TextUtils.isEmpty(nameString) || TextUtils.isEmpty(surnameString)
                            || TextUtils.isEmpty(usernameString) || TextUtils.isEmpty(emailString)
                            || TextUtils.isEmpty(passwordString) || TextUtils.isEmpty(passwordConfirmString)
                            || TextUtils.isEmpty(dobString) || !tos.isChecked() ) {
                        showError(getString(R.string.empty_fields));
                        return;
                    }
                    if (!Patterns.EMAIL_ADDRESS.matcher(emailString).matches()) {
                        showError(getString(R.string.email_not_valid));
                        return;
                    }
                    // The passwords are compared after trimming, so "secret " and "secret" count
                    // as a match.
                    if (!passwordString.equals(passwordConfirmString)) {
                        showError(getString(R.string.password_not_match));
                        return;
                    }
                    // passwordConfirm is forwarded with the form data, along with the fid, ftoken
                    // and fusername this dialog was opened with.
                    startRegistration(nameString, surnameString, usernameString, emailString
                            , passwordString, passwordConfirmString, dobString, referralString, fid, ftoken, fusername);
                }

            }
        });
    }


    /**
     * Sends the credentials through DaoUtil.gmrLogin. A null Person on success is treated as a
     * failed login. An error message from the listener is shown as is, or the generic text when it
     * is empty.
     */
    protected void startLogin( String email, String password ) {
        DaoUtil.gmrLogin( email, password, new DaoUtil.OnConnectionResponseListener<Person>() {
            @Override
            public void onConnectionResponseSuccess(Person user) {
                if( user != null ) {
                    onLoginSuccess(user);
                } else {
                    showError();
                }
            }

            @Override
            public void onConnectionResponseError(String message) {
                showError( message );
            }
        });
    }

    protected void startResetPassword( String email ) {
        // A true result shows a long toast and closes the recovery dialog. False or an error both
        // show the generic login error, and the error message is dropped.
        DaoUtil.recoverPassword(email, new DaoUtil.OnConnectionResponseListener<Boolean>() {
            @Override
            public void onConnectionResponseSuccess(Boolean success) {
                try {
                    if( success ) {
                        Toast.makeText(LoginTutorialActivity.this, R.string.lost_password_email_sended, Toast.LENGTH_LONG ).show();
                        if( dialogLostPassword != null && dialogLostPassword.isShowing() ) {
                            dialogLostPassword.cancel();
                        }
                    } else {
                        showError();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionResponseError(String message) {
                showError();
            }
        } );

    }

    protected void startRegistration( String name, String surname, String username, String email
            , String password, String passwordConfirm, String dob, String referral, String fid, String ftoken, String fusername ) {
        // Handles outcomes the same way as startLogin: a returned Person logs the user in
        // directly, so registration ends on the main screen.
        DaoUtil.gmrRegistration( name, surname, username, email, password, passwordConfirm, dob, referral, fid, ftoken, fusername, new DaoUtil.OnConnectionResponseListener<Person>() {
            @Override
            public void onConnectionResponseSuccess(Person user) {
                if( user != null ) {
                    onLoginSuccess(user);
                } else {
                    showError();
                }
            }

            @Override
            public void onConnectionResponseError(String message) {
                showError( message );
            }
        });
    }

    public void loginFacebookPressed( View v ) {
        clickLoginFacebook();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the menu key, so the hardware menu button does nothing on this
        // screen.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pages are built once in the constructor and kept in mPages. getItem returns those same
     * instances rather than new ones, and getCount is the list size, five.
     */
    class TutorialSlidePagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        public TutorialSlidePagerAdapter(FragmentManager fm) {
            super(fm);
            mPages = new ArrayList<Fragment>();
            mPages.add(TutorialPage.newInstance(R.layout.tutorial_01));
            mPages.add(TutorialPage.newInstance(R.layout.tutorial_02));
            mPages.add(TutorialPage.newInstance(R.layout.tutorial_03));
            mPages.add(TutorialPage.newInstance(R.layout.tutorial_04));
            mPages.add(TutorialPage.newInstance(R.layout.tutorial_05));

        }

        @Override
        public Fragment getItem(int position) {
            return mPages.get(position);
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            // No titles are shown for the pages.
            return null;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The position, 0 to 4, becomes the drawable level, so a level-based dots image can
            // mark which of the five pages is selected.
            dots.setImageLevel( position );
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
