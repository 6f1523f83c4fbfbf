/*
 * Home screen after login. onCreate checks the session, connects a RecyclerView to an
 * EventListAdapter over the activity's own eventList, and then loadEvents fetches the event array
 * and fills that list in place. Every request sends the stored api key as its Authorization header
 * through getHeaders, which reads the SQLite user row. All failures go to one errorListener that
 * logs and shows a toast. Row taps and the options menu lead to the event form in edit or create
 * mode, to the company form after a fetch of the company, or to the user list. A missing login
 * ends in logoutUser.
 */
package com.evmedor.etima.events;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evmedor.etima.R;
import com.evmedor.etima.company.CreateEditCompanyActivity;
import com.evmedor.etima.loginandregistration.LoginActivity;
import com.evmedor.etima.loginandregistration.UserListActivity;
import com.evmedor.etima.loginandregistration.app.AppConfig;
import com.evmedor.etima.loginandregistration.helper.SQLiteHandler;
import com.evmedor.etima.loginandregistration.helper.SessionManager;
import com.evmedor.etima.model.Company;
import com.evmedor.etima.model.Event;
import com.evmedor.etima.model.EventAdapterListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's home after login: the company's events, a tapped one opening in the event form, and a
 * menu for a new event, the company and the users.
 */
public class RecyclerEventsActivity extends AppCompatActivity implements AppConfig, EventAdapterListener {
    private static final String TAG = RecyclerEventsActivity.class.getSimpleName();
    /**
     * Created once and handed to the adapter; loadEvents appends to this same instance, so the
     * adapter sees the new rows.
     */
    private List<Event> eventList = new ArrayList<>();
    private EventListAdapter adapter;
    private SQLiteHandler db;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        // Both helpers must exist before the login check, because logoutUser uses them.
        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        if (!session.isLoggedIn()) {
            logoutUser();
            // Returning skips the list setup, since the activity is already finishing.
            return;
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerViewEvents);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EventListAdapter(eventList, this);
        recyclerView.setAdapter(adapter);
        // Called only after the adapter exists, because the response handler notifies it.
        loadEvents();
    }

    private void loadEvents() {
        JsonArrayRequest request = new JsonArrayRequest(URL_GET_EVENT_LIST, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Each JSON object becomes one Event. optString yields an empty string for a
                // missing key, so absent fields show as blank rather than failing. Rows are
                // appended to whatever the list already holds.
                for (int i = 0; i < response.length(); i++) {
                    JSONObject object = response.optJSONObject(i);
                    Event event = new Event();
                    event.setId(object.optString(KEY_EVENT_ID));
                    event.setName(object.optString(KEY_EVENT_NAME));
                    event.setDirector(object.optString(KEY_EVENT_DIRECTOR));
                    event.setGenre(object.optString(KEY_EVENT_GENRE));
                    event.setPlace(object.optString(KEY_EVENT_PLACE));
                    event.setCity(object.optString(KEY_EVENT_CITY));
                    event.setDateOfEvent(object.optString(KEY_EVENT_DATE_OF_EVENT));
                    event.setTimeOfStarting(object.optString(KEY_EVENT_TIME_OF_STARTING));
                    event.setTimeOfEntry(object.optString(KEY_EVENT_TIME_OF_ENTRY));
                    event.setPrice(object.optString(KEY_EVENT_PRICE));
                    event.setPoster(object.optString(KEY_EVENT_POSTER));
                    eventList.add(event);
                }
                // One full refresh after the loop, instead of one per row.
                adapter.notifyDataSetChanged();
            }
        }, errorListener()) {
            @Override
            public Map<String, String> getHeaders() {
                // Delegates to the activity's getHeaders, so every request here carries the same
                // auth header.
                return RecyclerEventsActivity.this.getHeaders();
            }
        };
        // A new request queue is created for each call.
        Volley.newRequestQueue(getApplicationContext()).add(request);
    }

    /**
     * Fetches the caller's company and opens it in the company form.
     */
    private void editCompany() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, UPDATE_COMPANY_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Company company = new Company();
                        company.setName(response.optString(KEY_COMPANY_NAME));
                        company.setLeader(response.optString(KEY_COMPANY_DIRECTOR));
                        company.setBranch(response.optString(KEY_COMPANY_BRANCH));
                        company.setCity(response.optString(KEY_COMPANY_CITY));
                        company.setCountry(response.optString(KEY_COMPANY_COUNTRY));
                        company.setAddress(response.optString(KEY_COMPANY_ADDRESS));
                        company.setEmail(response.optString(KEY_COMPANY_EMAIL));
                        company.setTelephone(response.optString(KEY_COMPANY_TELEPHONE));
                        company.setWebsite(response.optString(KEY_COMPANY_WEBSITE));
                        company.setLogo(response.optString(KEY_COMPANY_LOGO));
                        // Company is Serializable, so it can travel as an intent extra. The form
                        // opens only from the success callback, so nothing opens if the request
                        // fails.
                        startActivity(new Intent(RecyclerEventsActivity.this, CreateEditCompanyActivity.class)
                                .putExtra(KEY_COMPANY_MODE, KEY_COMPANY_EDIT_MODE)
                                .putExtra(KEY_COMPANY, company));
                    }
                }, errorListener()) {
            @Override
            public Map<String, String> getHeaders() {
                return RecyclerEventsActivity.this.getHeaders();
            }
        };
        Volley.newRequestQueue(getApplicationContext()).add(request);
    }

    /**
     * Returns a fresh listener per request; both loadEvents and editCompany use it.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Request failed: " + error);
                // The toast shows the error's string form, since no server message is parsed here.
                Toast.makeText(getApplicationContext(), String.valueOf(error), Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Reads the stored user on every call, so the key saved at the latest login is used without
     * restarting the activity.
     */
    private Map<String, String> getHeaders() {
        Map<String, String> headerParams = new HashMap<>();
        // The stored api_key is sent as the whole Authorization value, with no scheme prefix.
        headerParams.put(KEY_USER_HEADER_AUTHORISATION, db.getUserDetails().get(KEY_USER_API_KEY));
        return headerParams;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_events, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; any other id falls through to the superclass.
        switch (item.getItemId()) {
            case R.id.action_new_event:
                // Create mode passes a null event, so the form gets a null event extra.
                openEventForm(KEY_EVENT_CREATE_MODE, null);
                return true;
            case R.id.action_company:
                editCompany();
                return true;
            case R.id.action_users:
                startActivity(new Intent(this, UserListActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A tapped event opens in the event form in edit mode.
     */
    @Override
    public void onItemSelected(Event event) {
        openEventForm(KEY_EVENT_EDIT_MODE, event);
    }

    /**
     * Shared by the menu and by row taps, so both put the mode and the event under the same keys.
     */
    private void openEventForm(int mode, Event event) {
        startActivity(new Intent(this, SicherungCreateEditEventActivity.class)
                .putExtra(KEY_EVENT_MODE, mode)
                .putExtra(KEY_EVENT, event));
    }

    /**
     * Logging out the user. Clears the login flag of the session and
     * the user data from the sqlite users table
     */
    private void logoutUser() {
        // The session flag and the stored user are cleared before the login screen opens, so
        // LoginActivity's isLoggedIn check does not send the user straight back here.
        session.setLogin(false);
        db.deleteUsers();
        startActivity(new Intent(this, LoginActivity.class));
        // finish removes this screen, so Back from the login screen does not return to it.
        finish();
    }
}
