/*
 * Drives LoginActivity through its own screen. logInThroughScreen types an email and password and
 * clicks login, and the tests then wait for the activity to finish and check where it went. The
 * target depends on the account: the company form in create mode until the account has a company,
 * then the events list. Also covers the client-side empty-field check, the server's wrong-password
 * message, and skipping the screen when a session is already logged in.
 */
package com.evmedor.etima.loginandregistration;

import android.content.Intent;
import android.widget.EditText;

import com.evmedor.etima.R;
import com.evmedor.etima.company.CreateEditCompanyActivity;
import com.evmedor.etima.events.RecyclerEventsActivity;
import com.evmedor.etima.loginandregistration.helper.SQLiteHandler;
import com.evmedor.etima.loginandregistration.helper.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.evmedor.etima.AppTestSupport.logIn;
import static com.evmedor.etima.AppTestSupport.newAccount;
import static com.evmedor.etima.AppTestSupport.postMultipart;
import static com.evmedor.etima.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Because setupActivity runs the whole start, an already logged-in session would finish the
     * activity before the fields are typed, as the last test shows; callers must log out first.
     */
    private LoginActivity logInThroughScreen(String email, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.inputEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.inputPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    @Test
    public void loginOpensCompanyFormUntilTheAccountHasACompanyThenEvents() throws Exception {
        String email = newAccount();
        final LoginActivity first = logInThroughScreen(email, "secret");
        waitFor(() -> first.isFinishing());
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(CreateEditCompanyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("keyCompanyMode", -1));
        // The api key the screen stored is read back so the company can be created directly on the
        // server.
        String apiKey = new SQLiteHandler(first).getUserDetails().get("api_key");
        assertTrue(new SessionManager(first).isLoggedIn());

        postMultipart("/v1/company", apiKey, "name", "Acme", "leader", "Ann", "city", "Douala", "address", "1 Road",
                "email", "acme@example.com", "logo", "png");
        // Logging the session out is required, or the second screen would skip the form and
        // redirect at once.
        new SessionManager(first).setLogin(false);
        final LoginActivity second = logInThroughScreen(email, "secret");
        waitFor(() -> second.isFinishing());
        assertEquals(RecyclerEventsActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        // A positive company id shows the second login stored the company from the server's reply.
        assertTrue(new SessionManager(second).getCurrentCompanyId() > 0);
    }

    @Test
    public void emptyFieldSendsNothingAndWrongPasswordShowsServerMessage() throws Exception {
        String email = newAccount();
        LoginActivity empty = logInThroughScreen(email, "");
        // Only the empty password gets an error and no toast appears, so no request was sent.
        assertNotNull(((EditText) empty.findViewById(R.id.inputPassword)).getError());
        assertNull(((EditText) empty.findViewById(R.id.inputEmail)).getError());
        assertNull(ShadowToast.getLatestToast());

        final LoginActivity wrong = logInThroughScreen(email, "wrong");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Login failed: wrong email or password", ShadowToast.getTextOfLatestToast());
        // A wrong password must leave the screen open and the session logged out.
        assertTrue(!wrong.isFinishing() && !new SessionManager(wrong).isLoggedIn());
    }

    @Test
    public void loggedInUserGoesStraightToTheNextScreen() throws Exception {
        // The account has no company, so a logged-in user is expected to go straight to the
        // company form.
        logIn(newAccount());
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals(CreateEditCompanyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
