/*
 * Binds a list of notifications to the rows of a recycler view. Each row's views are looked up
 * once, in its holder. Binding turns the server's date into a day-first display form and shows or
 * hides the new mark.
 */
package com.obrinia.notifications.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.notifications.R;
import com.obrinia.notifications.object.Notification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * One row per notification, in the order of the list: its date, a "new" mark if the user had not
 * seen it yet, its subject and its message.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    private final List<Notification> notifications;
    /**
     * Both formats use the default locale and are built once per adapter, then shared by every
     * bind.
     */
    private final SimpleDateFormat formatServeur = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final SimpleDateFormat formatAffichage = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    public NotificationAdapter(List<Notification> notifications) {
        // The list is kept by reference, not copied, so changes to it show only after the adapter
        // is told about them.
        this.notifications = notifications;
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_row, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        Notification notification = notifications.get(position);
        String date = notification.getDate();
        try {
            // "yyyy-MM-dd HH:mm:ss" becomes "dd/MM/yyyy HH:mm", which drops the seconds. parse
            // reads from the start of the text, so trailing characters after a valid date are
            // ignored.
            date = formatAffichage.format(formatServeur.parse(date));
        } catch (ParseException e) {
            // an unexpected date is shown as it came
        }
        holder.date.setText(date);
        // Visibility is set both ways because rows are recycled; otherwise a holder that once
        // showed a new notification would keep the mark.
        holder.nouvelle.setVisibility(notification.isNew() ? View.VISIBLE : View.GONE);
        holder.titre.setText(notification.getTitre());
        holder.message.setText(notification.getMessage());
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Holds the four text views, so each bind skips the lookups.
     */
    static class NotificationViewHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView nouvelle;
        final TextView titre;
        final TextView message;

        NotificationViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.dateNotification);
            nouvelle = itemView.findViewById(R.id.nouvelleNotification);
            titre = itemView.findViewById(R.id.titreNotification);
            message = itemView.findViewById(R.id.messageNotification);
        }
    }
}
