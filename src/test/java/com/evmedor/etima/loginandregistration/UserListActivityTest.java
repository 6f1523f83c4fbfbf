package com.evmedor.etima.loginandregistration;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evmedor.etima.R;
import com.evmedor.etima.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.evmedor.etima.AppTestSupport.logIn;
import static com.evmedor.etima.AppTestSupport.newAccount;
import static com.evmedor.etima.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {

    @Test
    public void listsTheAccountsNarrowsThemByAQueryAndShowsTheTappedOne() throws Exception {
        newAccount();
        String email = newAccount();
        logIn(email);
        UserListActivity activity = Robolectric.setupActivity(UserListActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerViewUsers);
        waitFor(() -> list.getAdapter().getItemCount() >= 2);
        ((EditText) activity.findViewById(R.id.inputSearch)).setText(email);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        String name = email.substring(0, email.indexOf('@')).replace("user", "USER ");
        assertEquals(name, ((TextView) row.findViewById(R.id.txtViewUserName)).getText().toString());
        assertEquals("actif", ((TextView) row.findViewById(R.id.txtViewStatus)).getText().toString());
        assertEquals("company", ((TextView) row.findViewById(R.id.txtViewRole)).getText().toString());
        row.performClick();
        assertEquals(name.replace("USER", "User") + "\n" + email, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterMatchesTheStatusWordAndRemovedRowsCanBeRestored() throws Exception {
        List<User> users = new ArrayList<>();
        for (int status = 0; status < 2; status++) {
            User user = new User();
            user.setName("Ann");
            user.setEmail("ann@example.com");
            user.setStatus(status);
            users.add(user);
        }
        final List<User> selected = new ArrayList<>();
        UserListAdapter adapter = new UserListAdapter(RuntimeEnvironment.getApplication(), users, selected::add);
        User locked = users.get(1);
        adapter.removeItem(1);
        assertEquals(1, adapter.getItemCount());
        adapter.restoreItem(locked, 1);
        assertSame(locked, users.get(1));

        adapter.getFilter().filter("inactif");
        waitFor(() -> adapter.getItemCount() == 1);
        adapter.getFilter().filter("ANN");
        waitFor(() -> adapter.getItemCount() == 2);
    }
}
