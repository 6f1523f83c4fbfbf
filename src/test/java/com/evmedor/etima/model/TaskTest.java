package com.evmedor.etima.model;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Spinner spinner(String... items) {
        Spinner spinner = new Spinner(context);
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items));
        spinner.setSelection(items.length - 1);
        return spinner;
    }

    private TextView text(String value) {
        TextView view = new TextView(context);
        view.setText(value);
        return view;
    }

    @Test
    public void ticketTextShowsEachValueOfTheSaleUnderItsOwnLine() {
        Event event = new Event();
        event.setName("Concert");
        event.setDirector("Ann");
        event.setPlace("Hall");
        event.setDateOfEvent("05.01.2027");
        event.setGenre("Jazz");
        Task task = new Task();
        task.transformViewToObject(event, text("Bank"), text(" REF42 "), text(" 0123 "),
                spinner("Cash", "Mobile money"), spinner("VIP"));
        String ticket = task.getQrcPlain();
        for (String line : new String[]{"*Event Name:*\nConcert\n", "*Director:*  Ann\n", "*Place:* Hall\n",
                "*Date:*  05.01.2027\n", "*Genre:* Jazz\n", "*Payment typ:*  Mobile money\n",
                "*Ticket type:*  VIP\n", "*Reference code:*  REF42\n", "*Telefon number:*  0123\n"}) {
            assertTrue(line, ticket.contains(line));
        }
        assertTrue(ticket.matches("(?s).*\\*Ticket Key:\\*\n[0-9A-F]{32}\n.*"));
    }
}
