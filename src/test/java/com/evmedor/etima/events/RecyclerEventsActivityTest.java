/*
 * Checks RecyclerEventsActivity, the events list. One test seeds an event on the server, waits for
 * the list to load it, forces a layout so a row exists, and taps that row. The other clicks each
 * options-menu item and checks which activity is started and with what extras. Both tests use
 * loggedInWithCompany, because the server refuses events for an account without a company.
 */
package com.evmedor.etima.events;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evmedor.etima.AppTestSupport;
import com.evmedor.etima.R;
import com.evmedor.etima.company.CreateEditCompanyActivity;
import com.evmedor.etima.loginandregistration.UserListActivity;
import com.evmedor.etima.model.Company;
import com.evmedor.etima.model.Event;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.evmedor.etima.AppTestSupport.loggedInWithCompany;
import static com.evmedor.etima.AppTestSupport.postMultipart;
import static com.evmedor.etima.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecyclerEventsActivityTest {

    @Test
    public void listsTheSavedEventsAndATapOpensOneInEditMode() throws Exception {
        // The event belongs to the account made inside this call; its server id is kept to compare
        // with the Event passed on by the tapped row.
        String id = new JSONObject(postMultipart("/v1/events", loggedInWithCompany(), "name", "Concert", "director",
                "Ann", "genre", "Jazz", "dateOfEvent", "05.01.2027", "timeOfStarting", "20:00", "place", "Hall",
                "priceLabel", "EUR")).getJSONObject("event").getString("id");
        RecyclerEventsActivity activity = Robolectric.setupActivity(RecyclerEventsActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerViewEvents);
        // The list fills only after the server's answer reaches the main looper, hence the wait.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // RecyclerView creates and binds row views during layout, so measure and layout are forced
        // into a 480 by 800 box before getChildAt(0) is read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("05.01.2027", ((TextView) row.findViewById(R.id.txtViewEventDate)).getText().toString());
        assertEquals("Hall", ((TextView) row.findViewById(R.id.txtViewEventPlace)).getText().toString());
        // Tapping a row is expected to open the event form in edit mode (1), carrying that row's
        // Event.
        row.performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, edit.getIntExtra("keyEventMode", -1));
        assertEquals("Concert", ((Event) edit.getSerializableExtra("event")).getName());
        assertEquals(id, ((Event) edit.getSerializableExtra("event")).getId());
    }

    @Test
    public void menuOpensTheNewEventFormTheFilledInCompanyFormAndTheUsers() throws Exception {
        loggedInWithCompany();
        RecyclerEventsActivity activity = Robolectric.setupActivity(RecyclerEventsActivity.class);
        // The new-event item starts the form at once in create mode (0), so no wait is needed.
        shadowOf(activity).clickMenuItem(R.id.action_new_event);
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(SicherungCreateEditEventActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(0, create.getIntExtra("keyEventMode", -1));

        shadowOf(activity).clickMenuItem(R.id.action_company);
        // Unlike the other items, the company item needs a wait: the form is expected to start
        // only after the company has been fetched, filled in with its leader and a logo URL on
        // SERVER.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent company = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateEditCompanyActivity.class.getName(), company.getComponent().getClassName());
        assertEquals(1, company.getIntExtra("keyCompanyMode", -1));
        assertEquals("Ann", ((Company) company.getSerializableExtra("company")).getLeader());
        assertTrue(((Company) company.getSerializableExtra("company")).getLogo().startsWith(AppTestSupport.SERVER));

        shadowOf(activity).clickMenuItem(R.id.action_users);
        assertEquals(UserListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
