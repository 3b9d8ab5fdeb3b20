/*
 * Entry screen that closes itself when a user is already stored, and otherwise sends the typed
 * email and password to the app's login call and waits on the bus for the "loginUser" reply. A
 * reply with code 200 stores the user and opens the home screen. Any other reply, or a failure,
 * hides the progress overlay and shows a message.
 */
package com.misania.lafitah.installer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.SPAPP;
import com.misania.lafitah.installer.api.ApiFailureListener;
import com.misania.lafitah.installer.api.ApiSuccessListener;
import com.misania.lafitah.installer.model.User;
import com.misania.lafitah.installer.utils.BusProvider;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher: with a stored user it goes straight to the home screen, otherwise it signs in
 * with the email and password.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etEmail, etPassword;
    private View mProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so the view fields stay null; openHome finishes this
        // screen, so they are never used.
        if (SPAPP.get().getCurrentUser() != null) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_login);
        etEmail = findViewById(R.id.editText_login_email);
        etPassword = findViewById(R.id.editText_login_password);
        mProgressView = findViewById(R.id.progress_overlay);
        findViewById(R.id.button_login).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration lasts only while the screen is resumed, so a login reply that arrives while
        // it is paused is not delivered here.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Only the email is trimmed; the password is sent exactly as typed, spaces included.
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            showToast("Please enter email and password");
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("email", email);
        data.put("password", password);
        // The overlay stays visible until one of the two handlers below sees a "loginUser" event
        // and hides it.
        mProgressView.setVisibility(View.VISIBLE);
        SPAPP.get().loginUser(data);
    }

    private void openHome() {
        startActivity(new Intent(this, MainActivity.class));
        // finish takes the login screen off the back stack, so pressing back from the home screen
        // does not return to it.
        finish();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Subscribe
    public void onHttpLoginSuccess(ApiSuccessListener<User> event) {
        if (event.tag.equalsIgnoreCase("loginUser")) {
            mProgressView.setVisibility(View.GONE);
            User user = event.response.body();
            // A body whose code is not 200 has its own text shown; a missing body falls back to
            // the generic error string.
            if (user != null && user.getCode() == 200) {
                SPAPP.get().setUser(user);
                openHome();
            } else {
                showToast(user != null ? user.getText() : getString(R.string.error_api_call));
            }
        }
    }

    @Subscribe
    public void onHttpFailure(ApiFailureListener event) {
        // Failures carry their tag in type rather than tag, and only the login request's failure
        // is handled here.
        if (event.type.equalsIgnoreCase("loginUser")) {
            mProgressView.setVisibility(View.GONE);
            showToast(getString(R.string.error_api_call));
        }
    }
}
