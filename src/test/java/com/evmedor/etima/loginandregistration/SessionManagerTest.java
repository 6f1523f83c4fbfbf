/*
 * Checks that SessionManager keeps its values across instances: the login flag, api key, company
 * id and event flag set through one instance are read back through a fresh one, as on a new app
 * start, and setLogin(false) is seen as logged out by yet another instance.
 */
package com.evmedor.etima.loginandregistration;

import com.evmedor.etima.loginandregistration.helper.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @Test
    public void keepsTheLoginApiKeyCompanyAndEventFlagForTheNextStart() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setLogin(true, "key");
        session.setCompany(7);
        session.setEvent(true);

        SessionManager restarted = new SessionManager(RuntimeEnvironment.getApplication());
        assertTrue(restarted.isLoggedIn());
        // The key is read straight from pref under KEY_IS_LOGGED_IN_API_KEY; the null default
        // makes an unsaved key fail the check.
        assertEquals("key", restarted.pref.getString(SessionManager.KEY_IS_LOGGED_IN_API_KEY, null));
        assertEquals(7, (int) restarted.getCurrentCompanyId());
        assertTrue(restarted.hasEvent());
        restarted.setLogin(false);
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }
}
