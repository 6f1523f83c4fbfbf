/*
 * Drives CreateEditCompanyActivity end to end against the test server. Each test logs an account
 * in through AppTestSupport, opens the form with open in create mode (0) or edit mode (1), fills
 * it through type and fillRequired, clicks save, and then checks both the screen and what GET
 * /v1/company returns. A successful save is expected to log the user out and send them to
 * LoginActivity, which assertLoggedOutToLogin verifies. Failure paths check field errors and
 * toasts instead, with the activity still open.
 */
package com.evmedor.etima.company;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.evmedor.etima.R;
import com.evmedor.etima.loginandregistration.LoginActivity;
import com.evmedor.etima.loginandregistration.helper.SQLiteHandler;
import com.evmedor.etima.loginandregistration.helper.SessionManager;
import com.evmedor.etima.model.Company;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.evmedor.etima.AppTestSupport.http;
import static com.evmedor.etima.AppTestSupport.imageFile;
import static com.evmedor.etima.AppTestSupport.logIn;
import static com.evmedor.etima.AppTestSupport.newAccount;
import static com.evmedor.etima.AppTestSupport.loggedInWithCompany;
import static com.evmedor.etima.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateEditCompanyActivityTest {
    /**
     * txtViewImgTag is not in this list, so a full form also needs a logo: create-mode tests pick
     * an image, and edit-mode tests pass a Company whose logo is set.
     */
    private static final int[] REQUIRED = {R.id.inputTxtCompanyName, R.id.inputTxtCompanyOwner, R.id.inputTxtCity,
            R.id.inputTxtAdress, R.id.inputTxtEmail};

    /**
     * The mode goes under keyCompanyMode, and company may be null. setup() runs the activity
     * through its create and resume steps, so its views are ready on return.
     */
    private CreateEditCompanyActivity open(int mode, Company company) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateEditCompanyActivity.class)
                .putExtra("keyCompanyMode", mode).putExtra("company", company);
        return Robolectric.buildActivity(CreateEditCompanyActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Every required field first gets x, then name and email get real values so they can be
     * compared with the server reply.
     */
    private void fillRequired(Activity activity) {
        for (int id : REQUIRED) {
            type(activity, id, "x");
        }
        type(activity, R.id.inputTxtCompanyName, "Acme");
        type(activity, R.id.inputTxtEmail, "acme@example.com");
    }

    /**
     * waitFor is needed because the answer to the save arrives on the main looper after the click
     * returns. Clearing both the session flag and the local user row shows the logout reached both
     * stores.
     */
    private static void assertLoggedOutToLogin(Activity activity) throws Exception {
        waitFor(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new SessionManager(activity).isLoggedIn());
        assertTrue(new SQLiteHandler(activity).getUserDetails().isEmpty());
    }

    @Test
    public void createPostsFieldsAndPickedLogoThenLogsOut() throws Exception {
        // logIn rather than loggedInWithCompany: the account has no company yet, which matches
        // create mode.
        String apiKey = logIn(newAccount());
        CreateEditCompanyActivity activity = open(0, null);
        fillRequired(activity);
        type(activity, R.id.inputTxtWebsite, "acme.example");
        activity.findViewById(R.id.btnChooseLogo).performClick();
        // The logo click is expected to start an activity for result; the test answers it directly
        // with a file URI, so no real picker runs.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(imageFile())));
        // A non-empty tag shows the picked image was registered; the empty-field test shows this
        // tag is what the logo check looks at.
        assertFalse(text(activity, R.id.txtViewImgTag).isEmpty());

        activity.findViewById(R.id.btnSaveCompany).performClick();
        assertLoggedOutToLogin(activity);
        // Reading the company back with the same api key proves the save reached this account.
        JSONObject company = new JSONObject(http("GET", "/v1/company", apiKey, null, null));
        assertEquals("Acme", company.getString("name"));
        assertEquals("acme@example.com", company.getString("email"));
        assertEquals("acme.example", company.getString("website"));
        // The stored logo is a URL; fetching it through the full-URL branch of http shows the
        // uploaded bytes were kept.
        assertFalse(http("GET", company.getString("logo"), null, null, null).isEmpty());
    }

    @Test
    public void editShowsTheCompanyAndSavesWithoutANewLogo() throws Exception {
        String apiKey = loggedInWithCompany();
        // Read before editing so the logo URL can be compared afterwards.
        JSONObject saved = new JSONObject(http("GET", "/v1/company", apiKey, null, null));
        Company company = new Company();
        company.setName("Acme");
        company.setLeader("Ann");
        company.setCity("Douala");
        company.setAddress("1 Road");
        company.setEmail("acme@example.com");
        // Passing the existing logo URL lets the form pass its logo check without a new image
        // being chosen.
        company.setLogo(saved.getString("logo"));

        CreateEditCompanyActivity activity = open(1, company);
        assertEquals("Edit company", activity.getTitle().toString());
        assertEquals("Ann", text(activity, R.id.inputTxtCompanyOwner));
        type(activity, R.id.inputTxtCity, "Yaounde");
        activity.findViewById(R.id.btnSaveCompany).performClick();
        assertLoggedOutToLogin(activity);
        JSONObject edited = new JSONObject(http("GET", "/v1/company", apiKey, null, null));
        assertEquals("Yaounde", edited.getString("city"));
        // The same logo URL after the save shows that editing without a new image keeps the stored
        // one.
        assertEquals(saved.getString("logo"), edited.getString("logo"));
    }

    @Test
    public void serverErrorShowsItsMessage() throws Exception {
        logIn(newAccount());
        // Only the local user row gets the stale key while the session keeps the real one; the
        // expected Unknown api key message shows the form sends the key from that row.
        new SQLiteHandler(RuntimeEnvironment.getApplication()).deleteUsers();
        new SQLiteHandler(RuntimeEnvironment.getApplication()).addUser("Old", "old@example.com", "stale", "");
        Company company = new Company();
        // Edit mode with a logo set passes the logo check, so the save reaches the server.
        company.setLogo("logo.png");
        CreateEditCompanyActivity activity = open(1, company);
        fillRequired(activity);
        activity.findViewById(R.id.btnSaveCompany).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Unknown api key: please log in again", ShadowToast.getTextOfLatestToast());
        // A server error is expected to leave the form open so the user can try again.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyRequiredFieldsShowErrorsAndSendNothingAndClearEmptiesTheForm() throws Exception {
        logIn(newAccount());
        CreateEditCompanyActivity activity = open(0, null);
        // Country is filled but gets no error afterwards, which shows it is optional.
        type(activity, R.id.inputTxtCompanyName, "Acme");
        type(activity, R.id.inputTxtCountry, "Cameroon");
        activity.findViewById(R.id.btnSaveCompany).performClick();
        assertNull(((TextView) activity.findViewById(R.id.inputTxtCompanyName)).getError());
        assertNull(((TextView) activity.findViewById(R.id.inputTxtCountry)).getError());
        // The logo tag carries its own error like the typed fields, so the logo counts as
        // required.
        for (int id : new int[]{R.id.txtViewImgTag, R.id.inputTxtCompanyOwner, R.id.inputTxtCity,
                R.id.inputTxtAdress, R.id.inputTxtEmail}) {
            assertNotNull(((TextView) activity.findViewById(id)).getError());
        }
        // Nothing started and no finish show that validation stopped before any request; no
        // waitFor is needed because nothing asynchronous happens here.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btnClearCompany).performClick();
        assertEquals("", text(activity, R.id.inputTxtCompanyName));
        assertEquals("", text(activity, R.id.inputTxtCountry));
    }
}
