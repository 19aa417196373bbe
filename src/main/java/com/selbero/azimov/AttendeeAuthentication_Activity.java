/*
 * Lets a user log in with a username and password. The button runs login(), which checks that both
 * fields are filled, shows the progress view and hands the credentials to AttendeeApi.login. On
 * success the screen reports to AttendeeApi and finishes; on failure it shows an error and stays
 * open for another try. The flags set in that callback decide what onDestroy reports when the
 * screen is left without a login.
 */
package com.selbero.azimov;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.services.AttendeeApi;

/**
 * The login screen: username and password, checked by the sync server through
 * {@link AttendeeApi}. It closes once the user is logged in; a refused login says so. Leaving the
 * screen without a login tells the listener of the login: failed after a refused try, else cancelled.
 */
public class AttendeeAuthentication_Activity extends AzimovBase_Activity {

    private EditText mUsername;
    private EditText mPassword;
    private Button mLoginButton;
    private TextView mError;
    private View mProgress;
    /**
     * Set once a login succeeds, so onDestroy does not report the screen again after the success
     * callback already has.
     */
    private boolean mLoggedIn;
    /**
     * Set by any refused login; onDestroy passes its negation, so leaving after a refused try is
     * reported differently from leaving without one.
     */
    private boolean mFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base page must be set first: its R.id.layout is the parent the login form is
        // inflated into.
        setContentView();
        ViewGroup layout = (ViewGroup) findViewById(R.id.layout);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_attendee_authentication, layout, true);
        setTitle(Settings.getString("SEMANTICS_login_title", R.string.login_title));

        mUsername = (EditText) view.findViewById(R.id.login_username);
        mPassword = (EditText) view.findViewById(R.id.login_password);
        mError = (TextView) view.findViewById(R.id.login_error);
        mProgress = view.findViewById(R.id.login_progress);
        mLoginButton = (Button) view.findViewById(R.id.login_btn);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // The username is trimmed but the password is not, so a username of only spaces counts as
        // empty while spaces in a password are kept.
        String username = mUsername.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (username.length() == 0 || password.length() == 0) {
            showError(R.string.login_missing_credentials);
            return;
        }
        mError.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        // Stays disabled until the callback runs, so a second tap cannot start a second login
        // while one is pending.
        mLoginButton.setEnabled(false);
        AttendeeApi.getInstance().login(this, username, password, new OnFinishListener() {
            @Override
            public void onFinish(Boolean success) {
                mProgress.setVisibility(View.GONE);
                mLoginButton.setEnabled(true);
                // A null result is treated as a failure, the same as false.
                if (success != null && success) {
                    mLoggedIn = true;
                    // Reported here and skipped in onDestroy through mLoggedIn, so a success is
                    // reported exactly once, before finish().
                    AttendeeApi.getInstance().onLoginScreenFinished(AttendeeAuthentication_Activity.this, true, false);
                    finish();
                } else {
                    mFailed = true;
                    showError(R.string.login_failed);
                }
            }
        });
    }

    private void showError(int message) {
        mError.setText(message);
        mError.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // isFinishing() is false when the activity is destroyed only for a configuration change
        // such as rotation, so nothing is reported then.
        if (!mLoggedIn && isFinishing()) {
            AttendeeApi.getInstance().onLoginScreenFinished(this, false, !mFailed);
        }
        super.onDestroy();
    }
}
