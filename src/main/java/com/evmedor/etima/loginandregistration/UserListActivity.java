/*
 * Lists users from the server in a RecyclerView and narrows them with a search field. onCreate
 * checks the session, builds a UserListAdapter over userList, and attaches a TextWatcher that
 * passes each change to the adapter's filter. loadUsers then fetches a JSON object whose users
 * array fills userList in place. Requests carry the stored api key as the Authorization header,
 * read from SQLite when the request is sent. A tapped user is only shown in a toast, and a missing
 * login clears the stored user and returns to the login screen.
 */
package com.evmedor.etima.loginandregistration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evmedor.etima.R;
import com.evmedor.etima.loginandregistration.app.AppConfig;
import com.evmedor.etima.loginandregistration.helper.SQLiteHandler;
import com.evmedor.etima.loginandregistration.helper.SessionManager;
import com.evmedor.etima.model.User;
import com.evmedor.etima.model.UserAdapterListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the users of the ticket service, narrowed by the search field; a tapped user is shown.
 */
public class UserListActivity extends AppCompatActivity implements AppConfig, UserAdapterListener {
    private static final String TAG = UserListActivity.class.getSimpleName();
    /**
     * Handed to the adapter at creation; loadUsers appends into it, so this same instance must be
     * kept.
     */
    private ArrayList<User> userList = new ArrayList<>();
    private UserListAdapter adapter;
    private SQLiteHandler db;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // Without a login nothing is set up, and logoutUser finishes the activity.
        if (!session.isLoggedIn()) {
            logoutUser();
            return;
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerViewUsers);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity serves as both the context and the selection listener.
        adapter = new UserListAdapter(this, userList, this);
        recyclerView.setAdapter(adapter);

        ((EditText) findViewById(R.id.inputSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke passes the field's whole current text to the filter, not only
                // the changed part.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Called last, once the adapter exists for the response handler to notify.
        loadUsers();
    }

    private void loadUsers() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, USER_LIST_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The list sits under the users key of an object, not at the top level as
                        // the events array does.
                        JSONArray users = response.optJSONArray(KEY_USERS);
                        for (int i = 0; i < users.length(); i++) {
                            JSONObject object = users.optJSONObject(i);
                            User user = new User();
                            user.setName(object.optString(KEY_USER_NAME));
                            user.setEmail(object.optString(KEY_USER_EMAIL));
                            user.setRole(object.optString(KEY_USER_ROLE));
                            // optInt gives 0 when the field is missing, which User reports as
                            // actif.
                            user.setStatus(object.optInt("status"));
                            user.setCreatedAt(object.optString(KEY_USER_CREATED_AT));
                            userList.add(user);
                        }
                        // One refresh after the whole array has been added.
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Loading users failed: " + error);
                        Toast.makeText(getApplicationContext(), String.valueOf(error), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headerParams = new HashMap<>();
                // The api key is read from the stored user row when the request is sent.
                headerParams.put(KEY_USER_HEADER_AUTHORISATION, db.getUserDetails().get(KEY_USER_API_KEY));
                return headerParams;
            }
        };
        Volley.newRequestQueue(getApplicationContext()).add(request);
    }

    @Override
    public void onItemSelected(User user) {
        // Name and email appear on two lines of one toast.
        Toast.makeText(getApplicationContext(), user.getName() + "\n" + user.getEmail(), Toast.LENGTH_LONG).show();
    }

    /**
     * Logging out the user. Clears the login flag of the session and
     * the user data from the sqlite users table
     */
    private void logoutUser() {
        // Clears the session and the stored user before the login screen opens, so it does not
        // treat the user as logged in.
        session.setLogin(false);
        db.deleteUsers();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
