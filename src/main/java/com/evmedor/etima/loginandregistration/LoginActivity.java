/*
 * Launcher screen that turns an email and password into a stored session. The button handler
 * checks both fields, and checkLogin posts them as form parameters. On success, the response's
 * user object is saved to SQLite and to the session before openNextScreen picks the destination.
 * openNextScreen routes by the company id held in the session, so it must run after setCompany. A
 * session that is already logged in skips the form at start, and server errors are shown from the
 * response body's message field when one can be read.
 */
package com.evmedor.etima.loginandregistration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evmedor.etima.R;
import com.evmedor.etima.company.CreateEditCompanyActivity;
import com.evmedor.etima.events.RecyclerEventsActivity;
import com.evmedor.etima.loginandregistration.app.AppConfig;
import com.evmedor.etima.loginandregistration.helper.SQLiteHandler;
import com.evmedor.etima.loginandregistration.helper.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher screen: logs a company account in, stores it, and opens the company form when the
 * account has no company yet, else the events screen.
 */
public class LoginActivity extends AppCompatActivity implements AppConfig {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private EditText inputEmail, inputPassword;
    private SQLiteHandler db;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        inputEmail = findViewById(R.id.inputEmail);
        inputPassword = findViewById(R.id.inputPassword);
        // Created before the logged-in check, because openNextScreen reads the session.
        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        // A user who is already logged in goes straight to the next screen
        if (session.isLoggedIn()) {
            // openNextScreen calls finish, but onCreate still runs to the end and sets up the
            // button below.
            openNextScreen();
        }

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so input made only of spaces counts as empty.
                String email = inputEmail.getText().toString().trim();
                String password = inputPassword.getText().toString().trim();
                // Both fields get their error state set on every click; setting null clears an
                // error left from an earlier click.
                inputEmail.setError(email.isEmpty() ? getString(R.string.enter_email) : null);
                inputPassword.setError(password.isEmpty() ? getString(R.string.enter_password) : null);
                // Empty input never reaches the server.
                if (!email.isEmpty() && !password.isEmpty()) {
                    checkLogin(email, password);
                }
            }
        });
    }

    private void checkLogin(final String email, final String password) {
        StringRequest request = new StringRequest(Request.Method.POST, URL_LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // getJSONObject and getString throw when a key is missing. That ends in the
                    // catch below without storing anything or leaving this screen.
                    JSONObject user = new JSONObject(response).getJSONObject(KEY_USER);
                    String apiKey = user.getString(KEY_USER_API_KEY);
                    db.addUser(user.getString(KEY_USER_NAME), user.getString(KEY_USER_EMAIL), apiKey,
                            user.getString(KEY_USER_CREATED_AT));
                    // The login flag is set together with the key, so later screens pass their
                    // isLoggedIn check.
                    session.setLogin(true, apiKey);
                    // A missing company id becomes 0, which openNextScreen reads as no company
                    // yet.
                    session.setCompany(user.optInt(KEY_COMPANY_ID_EXTENDED, 0));
                    openNextScreen();
                } catch (JSONException e) {
                    Log.e(TAG, "Login response: " + response, e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                String message = String.valueOf(error);
                try {
                    if (networkResponse != null) {
                        // When the server replied, the message field of its JSON body replaces the
                        // generic error text. If the body is not such JSON, the catch logs it and
                        // the generic text stays.
                        message = new JSONObject(new String(networkResponse.data, "UTF-8")).getString("message");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Login error", e);
                }
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(KEY_USER_EMAIL, email);
                // StringRequest sends getParams as form fields of the POST body.
                params.put("password", password);
                return params;
            }
        };
        Volley.newRequestQueue(getApplicationContext()).add(request);
    }

    /**
     * An account without a company creates one first; the company form logs out after saving, so
     * the next login lands on the events screen.
     */
    private void openNextScreen() {
        Intent intent = new Intent(this, RecyclerEventsActivity.class);
        // Example: a login response without the company id field stores 0, so the company form
        // opens in create mode instead of the events screen.
        if (session.getCurrentCompanyId() == 0) {
            intent = new Intent(this, CreateEditCompanyActivity.class)
                    .putExtra(KEY_COMPANY_MODE, KEY_COMPANY_CREATE_MODE);
        }
        startActivity(intent);
        finish();
    }
}
