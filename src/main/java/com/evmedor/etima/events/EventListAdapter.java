/*
 * Binds a list of Event objects to RecyclerView rows: onCreateViewHolder inflates one row layout
 * per holder, onBindViewHolder copies an event's name, date and place into it, and getItemCount
 * reports the list size. The adapter keeps a reference to the caller's list, not a copy, so the
 * caller must call a notify method after changing it. Each holder's click handler looks up the
 * event at its current adapter position in that same list and passes it to the listener.
 */
package com.evmedor.etima.events;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmedor.etima.R;
import com.evmedor.etima.model.Event;
import com.evmedor.etima.model.EventAdapterListener;

import java.util.List;

/**
 * Shows events in a RecyclerView, one row each with name, date and place, and hands the clicked
 * event to its listener.
 */
public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.MyViewHolder> {
    /**
     * Shared with the caller; rows are read from it at bind time and at click time.
     */
    private List<Event> eventList;
    private EventAdapterListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, date, place;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txtViewEventName);
            date = view.findViewById(R.id.txtViewEventDate);
            place = view.findViewById(R.id.txtViewEventPlace);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens, not when the holder was bound,
                    // so the event matches the row's current place in the list.
                    listener.onItemSelected(eventList.get(getAdapterPosition()));
                }
            });
        }
    }

    public EventListAdapter(List<Event> eventList, EventAdapterListener listener) {
        this.eventList = eventList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Event event = eventList.get(position);
        holder.name.setText(event.getName());
        holder.date.setText(event.getDateOfEvent());
        holder.place.setText(event.getPlace());
    }

    @Override
    public int getItemCount() {
        return eventList.size();
    }
}
