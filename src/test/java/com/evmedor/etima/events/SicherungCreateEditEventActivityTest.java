/*
 * Tests SicherungCreateEditEventActivity, the event form. open starts it in create mode (0) or
 * edit mode (1) through the keyEventMode and event extras, and fillRequired fills every required
 * input and picks a currency. A successful save is expected to show Event saved, set the session's
 * event flag and start RecyclerEventsActivity, which assertOpensEvents checks. The create test
 * goes through the date and time pickers and a two-step poster flow, an image chooser then
 * CropImageActivity, before reading the event back from GET /v1/events. Other tests cover editing,
 * blocked saves, a server error, and the check both forms make that sends a logged-out user to
 * LoginActivity.
 */
package com.evmedor.etima.events;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.evmedor.etima.R;
import com.evmedor.etima.loginandregistration.LoginActivity;
import com.evmedor.etima.loginandregistration.helper.SQLiteHandler;
import com.evmedor.etima.loginandregistration.helper.SessionManager;
import com.evmedor.etima.company.CreateEditCompanyActivity;
import com.evmedor.etima.model.Event;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.evmedor.etima.AppTestSupport.http;
import static com.evmedor.etima.AppTestSupport.imageFile;
import static com.evmedor.etima.AppTestSupport.logIn;
import static com.evmedor.etima.AppTestSupport.newAccount;
import static com.evmedor.etima.AppTestSupport.postMultipart;
import static com.evmedor.etima.AppTestSupport.loggedInWithCompany;
import static com.evmedor.etima.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SicherungCreateEditEventActivityTest {

    private static SicherungCreateEditEventActivity open(int mode, Event event) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SicherungCreateEditEventActivity.class)
                .putExtra("keyEventMode", mode).putExtra("event", event);
        return Robolectric.buildActivity(SicherungCreateEditEventActivity.class, intent).setup().get();
    }

    private static TextView view(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    private static void fillRequired(Activity activity) {
        // Setting the poster tag directly is enough for the poster check, as the server-error test
        // shows; fillRequired on its own leaves the crop view empty.
        view(activity, R.id.txtViewImgTag).setText("poster.png");
        for (int id : new int[]{R.id.inputTxtEventName, R.id.inputTxtDirector, R.id.inputTxtGenre,
                R.id.inputTxtEventDate, R.id.inputTxtStartTime, R.id.inputTxtPlace}) {
            view(activity, id).setText("x");
        }
        // The tests expect spinner position 1 to save as EUR; position 0 is the placeholder that
        // blocks the save.
        view(activity, R.id.inputTxtEventName).setText("Concert");
        ((Spinner) activity.findViewById(R.id.spinnerCurrencyTypeDDL)).setSelection(1);
    }

    /**
     * The toast is read after waitFor because the save answer arrives through the main looper.
     */
    private static void assertOpensEvents(Activity activity) throws Exception {
        waitFor(activity::isFinishing);
        assertEquals("Event saved", ShadowToast.getTextOfLatestToast());
        assertTrue(new SessionManager(activity).hasEvent());
        assertEquals(RecyclerEventsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createWithPickersAndCroppedPosterPostsEverythingAndOpensEvents() throws Exception {
        String apiKey = loggedInWithCompany();
        SicherungCreateEditEventActivity activity = open(0, null);
        fillRequired(activity);
        activity.findViewById(R.id.btnChangePresentationDate).performClick();
        // The click is expected to show a DatePickerDialog, which the test sets and confirms as a
        // user would; months are zero-based, so 2027, 0, 5 is 5 January 2027.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2027, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.btnChangeStartTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialogs' click handlers run before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The date text is expected with a trailing space, while the event read back from the
        // server shows 05.01.2027 without it. 9 and 5 become 09:05, so hour and minute are padded
        // to two digits.
        assertEquals("05.01.2027 ", view(activity, R.id.inputTxtEventDate).getText().toString());
        assertEquals("09:05", view(activity, R.id.inputTxtStartTime).getText().toString());

        activity.findViewById(R.id.btnChoosePoster).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answering the chooser is expected to start a crop request next, rather than set the
        // image directly as the company form does.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imageFile())));
        Intent cropRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), cropRequest.getComponent().getClassName());
        // The crop request is run in a real CropImageActivity. The test clicks the view reached by
        // two getChildAt(0) steps under its content root and expects that to end cropping with a
        // result.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        ((ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)
                .performClick();
        // The cropper's result code and intent are fed back as the answer to the crop request.
        shadowOf(activity).receiveResult(cropRequest, shadowOf(cropper).getResultCode(),
                shadowOf(cropper).getResultIntent());
        // No further request shows the flow ends after cropping, with the cropped bitmap then
        // expected in imgToUploadView.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNotNull(((CropImageView) activity.findViewById(R.id.imgToUploadView)).getCroppedImage());

        activity.findViewById(R.id.btnSaveEvent).performClick();
        assertOpensEvents(activity);
        // getJSONObject(0) is enough because the account is new and has only this event.
        JSONObject event = new JSONArray(http("GET", "/v1/events", apiKey, null, null)).getJSONObject(0);
        assertEquals("Concert", event.getString("name"));
        assertEquals("05.01.2027", event.getString("dateOfEvent"));
        assertEquals("09:05", event.getString("timeOfStarting"));
        assertEquals("EUR", event.getString("priceLabel"));
        // The poster link is a full URL, so http fetches it as it is; a non-empty body shows the
        // cropped image was uploaded.
        assertFalse(http("GET", event.getString("poster"), null, null, null).isEmpty());
    }

    @Test
    public void editShowsTheEventAndSaves() throws Exception {
        String apiKey = loggedInWithCompany();
        // Here "poster" is a file part whose content is the text png.
        JSONObject stored = new JSONObject(postMultipart("/v1/events", apiKey, "name", "Concert", "director", "Ann",
                "genre", "Jazz", "place", "Hall", "dateOfEvent", "05.01.2027", "timeOfStarting", "20:00",
                "priceLabel", "EUR", "poster", "png")).getJSONObject("event");
        Event event = new Event();
        // The server id must be on the Event so that the save updates that record; the
        // single-event check below depends on it.
        event.setId(stored.getString("id"));
        event.setName("Concert");
        event.setDirector("Ann");
        event.setGenre("Jazz");
        event.setPlace("Hall");
        event.setDateOfEvent("05.01.2027");
        event.setTimeOfStarting("20:00");
        event.setPoster(stored.getString("poster"));
        SicherungCreateEditEventActivity activity = open(1, event);
        assertEquals("Edit event", activity.getTitle().toString());
        assertEquals("Hall", view(activity, R.id.inputTxtPlace).getText().toString());
        view(activity, R.id.inputTxtPlace).setText("Stadium");
        ((Spinner) activity.findViewById(R.id.spinnerCurrencyTypeDDL)).setSelection(4);
        activity.findViewById(R.id.btnSaveEvent).performClick();
        assertOpensEvents(activity);
        JSONArray events = new JSONArray(http("GET", "/v1/events", apiKey, null, null));
        // Still one event afterwards shows the edit replaced the record instead of adding a new
        // one.
        assertEquals(1, events.length());
        JSONObject saved = events.getJSONObject(0);
        assertEquals("Stadium", saved.getString("place"));
        assertEquals(stored.getString("poster"), saved.getString("poster"));
        assertEquals("Free", saved.getString("priceLabel"));
    }

    @Test
    public void currencyPlaceholderAndEmptyFieldsStopTheSaveAndClearEmptiesTheForm() throws Exception {
        loggedInWithCompany();
        SicherungCreateEditEventActivity activity = open(0, null);
        fillRequired(activity);
        // A single space must count as empty, so the form is expected to trim the text before
        // checking.
        view(activity, R.id.inputTxtGenre).setText(" ");
        Spinner currency = (Spinner) activity.findViewById(R.id.spinnerCurrencyTypeDDL);
        currency.setSelection(0);
        // Idling lets any selection handling the spinner posted run before save is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnSaveEvent).performClick();
        assertNotNull(view(activity, R.id.inputTxtGenre).getError());
        assertNull(view(activity, R.id.inputTxtEventName).getError());
        // The placeholder row itself is expected to turn red and show the message, rather than
        // getting a field error.
        TextView selected = (TextView) currency.getSelectedView();
        assertEquals(Color.RED, selected.getCurrentTextColor());
        assertEquals("Choose a currency or free", selected.getText().toString());
        // No dialog at all shows that the blocked save opened nothing.
        assertNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.btnClearEvent).performClick();
        for (int id : new int[]{R.id.txtViewImgTag, R.id.inputTxtEventName, R.id.inputTxtEventDate,
                R.id.inputTxtPlace}) {
            assertEquals("", view(activity, id).getText().toString());
        }
        // Clear is expected to empty the crop view as well as the text fields.
        assertNull(((CropImageView) activity.findViewById(R.id.imgToUploadView)).getCroppedImage());
    }

    @Test
    public void serverErrorShowsItsMessage() throws Exception {
        // The account has no company, so the server refuses the event; its message is expected as
        // a toast while the form stays open.
        logIn(newAccount());
        SicherungCreateEditEventActivity activity = open(0, null);
        fillRequired(activity);
        activity.findViewById(R.id.btnSaveEvent).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Create your company first", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bothFormsSendALoggedOutUserToLogin() {
        // A user row exists, but this test never sets the session logged in. Both forms are
        // expected to finish at once, start LoginActivity and remove the leftover row, which the
        // last assertion checks.
        new SQLiteHandler(RuntimeEnvironment.getApplication()).addUser("Old", "old@example.com", "key", "");
        Activity company = Robolectric.buildActivity(CreateEditCompanyActivity.class,
                new Intent().putExtra("keyCompanyMode", 0)).setup().get();
        Activity event = open(0, null);
        for (Activity activity : new Activity[]{company, event}) {
            assertTrue(activity.isFinishing());
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(new SQLiteHandler(RuntimeEnvironment.getApplication()).getUserDetails().isEmpty());
    }
}
