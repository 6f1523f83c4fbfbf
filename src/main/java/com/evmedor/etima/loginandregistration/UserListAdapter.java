/*
 * Displays User records as swipeable rows and narrows them with a text filter. It keeps two lists:
 * userList, which removeItem and restoreItem edit, and userListFiltered, which the row count,
 * binding and clicks read. Both start as the same list object. Each run of the filter replaces
 * userListFiltered and redraws every row. A tap hands the User at the tapped row of the shown list
 * to the listener.
 */
package com.evmedor.etima.loginandregistration;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evmedor.etima.R;
import com.evmedor.etima.loginandregistration.app.AppConfig;
import com.evmedor.etima.model.User;
import com.evmedor.etima.model.UserAdapterListener;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.MyViewHolder> implements Filterable, AppConfig {
    private Context context;
    private List<User> userList;
    /**
     * The rows on screen. After a non-empty query this is a new list, so later edits through
     * removeItem or restoreItem no longer appear until the query is cleared.
     */
    private List<User> userListFiltered;
    private UserAdapterListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, email, role, status, timestamp;
        public ImageView thumbnail;
        public RelativeLayout viewBackground, viewForeground;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txtViewUserName);
            email = view.findViewById(R.id.txtViewEmail);
            role = view.findViewById(R.id.txtViewRole);
            status = view.findViewById(R.id.txtViewStatus);
            timestamp = view.findViewById(R.id.txtViewTimestamp);
            thumbnail = view.findViewById(R.id.thumbnail);
            viewBackground = view.findViewById(R.id.view_background);
            viewForeground = view.findViewById(R.id.view_foreground);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row index is looked up in the shown list, not in userList, so a tap
                    // reports the user that is currently displayed at that row.
                    listener.onItemSelected(userListFiltered.get(getAdapterPosition()));
                }
            });
        }
    }

    public UserListAdapter(Context context, List<User> userList, UserAdapterListener listener) {
        this.context = context;
        this.userList = userList;
        this.userListFiltered = userList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        User user = userListFiltered.get(position);


        holder.name.setText(user.getName().toUpperCase());
        holder.email.setText(user.getEmail());
        holder.role.setText(user.getRole().toString());
        // A false status shows the user_actif string and a true status shows user_inactif.
        holder.status.setText(!user.getStatus() ? context.getString(R.string.user_actif) : context.getString(R.string.user_inactif));
        holder.timestamp.setText(user.getCreatedAt());
        // Every row loads the same fixed avatar from AppConfig, whatever the user.
        Glide.with(context).load(USER_AVATAR_URL).into(holder.thumbnail);


    }
    /**
     * The position indexes userList, and it matches a displayed row only while userListFiltered is
     * that same object, as after construction or after an empty query.
     */
    public void removeItem(int position) {
        userList.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        notifyItemRemoved(position);
    }

    /**
     * Inserting at the removed index undoes an earlier removeItem and puts the row back in its old
     * place.
     */
    public void restoreItem(User user, int position) {
        userList.add(position, user);
        // notify item added by position
        notifyItemInserted(position);
    }



    @Override
    public int getItemCount() {
        //NOTE this method is customized by filtered data
        return userListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query shows the full list again, by sharing the userList reference
                // rather than copying it. This runs on a worker thread, so the shown list is only
                // replaced in publishResults.
                String charString = charSequence.toString();
                List<User> chosenList;
                if (charString.isEmpty()) {
                    chosenList = userList;
                } else {
                    List<User> filteredList = new ArrayList<>();
                    // The name match ignores case, but email and activity status are matched
                    // case-sensitively on the raw query. For example, the query "Ann" matches the
                    // name "ANNA" but not the email "ann@x".
                    for (final User row : userList) {

                        // match on name, email or activity status
                        if (row.getName().toLowerCase().contains(charString.toLowerCase())
                                || row.getEmail().contains(charSequence)
                                || row.getActivityStatus().contains(charSequence) ) {
                            filteredList.add(row);
                        }
                    }

                    chosenList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                // The chosen list is handed to publishResults, which stores it on the main thread
                // before refreshing.
                filterResults.values = chosenList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast needs every list stored in values to be an ArrayList, and that includes
                // the userList given to the constructor, which an empty query passes through.
                userListFiltered = (ArrayList<User>) filterResults.values;
                // refresh the list with filtered data
                notifyDataSetChanged();
            }
        };
    }
}
